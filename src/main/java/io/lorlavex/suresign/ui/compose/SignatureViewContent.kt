/*
 * Places an existing SignatureView inside Compose so that it fills all the space its parent gives.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import io.lorlavex.suresign.ui.views.SignatureView

internal class SignatureViewContent(
    private val signatureView: SignatureView
) {

    @Composable
    operator fun invoke() {
        // The factory hands back the held instance and builds no new view, so whatever the view
        // holds stays with the caller's object.
        AndroidView(
            factory = { signatureView },
            modifier = Modifier.fillMaxSize()
        )
    }
}
