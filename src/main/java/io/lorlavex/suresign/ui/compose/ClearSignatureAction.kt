/*
 * A no-argument callback that clears the wrapped SignatureView each time it is invoked.
 */
package io.lorlavex.suresign.ui.compose

import io.lorlavex.suresign.ui.views.SignatureView

internal class ClearSignatureAction(
    private val signatureView: SignatureView
) : () -> Unit {

    override fun invoke() {
        signatureView.clear()
    }
}
