/*
 * Serves as a no-argument click callback that keeps the signature view, the context and the shared
 * Compose states. On each click it hands the decision to canUploadSignature and can only ever set
 * the confirmation flag to true.
 */
package io.lorlavex.suresign.ui.compose

import android.content.Context
import androidx.compose.runtime.MutableState
import io.lorlavex.suresign.ui.views.SignatureView

// Opens the signature confirmation only when the current signature input is valid for upload.
internal class SignatureUploadClickHandler(
    private val signatureView: SignatureView,
    private val context: Context,
    private val inlineError: MutableState<String?>,
    private val currentTab: MutableState<SignatureTab>,
    private val typedSignature: MutableState<String>,
    private val pickedFilePath: MutableState<String?>,
    private val showSignatureConfirmation: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The states are passed as references rather than their values, so the check reads the
        // tab, text and path as they are when the click happens.
        if (
            canUploadSignature(
                signatureView = signatureView,
                context = context,
                inlineError = inlineError,
                currentTab = currentTab,
                typedSignature = typedSignature,
                pickedFilePath = pickedFilePath
            )
        ) {
            // A failed check leaves the flag unchanged, so this handler never hides a confirmation
            // that is already showing.
            showSignatureConfirmation.value = true
        }
    }
}
