/*
 * Change handler for the typed signature text. It stores the new string, then clears the inline
 * error and hides the signature confirmation.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.runtime.MutableState

internal class TypedSignatureChanged(
    private val typedSignature: MutableState<String>,
    private val inlineError: MutableState<String?>,
    private val showSignatureConfirmation: MutableState<Boolean>
) : (String) -> Unit {

    override fun invoke(text: String) {
        typedSignature.value = text
        inlineError.value = null
        showSignatureConfirmation.value = false
    }
}
