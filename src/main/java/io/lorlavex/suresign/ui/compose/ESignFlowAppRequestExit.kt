/*
 * Adapts requestExit into a no-argument callback bound to one shared exit-confirm flag.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.runtime.MutableState

internal class ESignFlowAppRequestExit(
    private val showExitConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        requestExit(showExitConfirm)
    }
}
