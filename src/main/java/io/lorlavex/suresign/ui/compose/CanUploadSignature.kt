/*
 * Decides whether the signature tab in view holds a signature that can be uploaded: a drawing on
 * the canvas, a typed name that is not blank, or a picked or captured image file. When it does
 * not, it sets the inline error that tells the user what to do and answers false.
 */
package io.lorlavex.suresign.ui.compose

import android.content.Context
import androidx.compose.runtime.MutableState
import io.lorlavex.suresign.R
import io.lorlavex.suresign.ui.views.SignatureView

internal fun canUploadSignature(
    signatureView: SignatureView,
    context: Context,
    inlineError: MutableState<String?>,
    currentTab: MutableState<SignatureTab>,
    typedSignature: MutableState<String>,
    pickedFilePath: MutableState<String?>,
): Boolean {
    // pickedFilePath is the file of the tab in view: the gallery pick on UPLOAD, the photo on
    // CAMERA (the screen hands in the matching holder).
    val missing = when (currentTab.value) {
        SignatureTab.DRAW -> if (signatureView.isEmpty()) R.string.esign_sig_error_draw else null
        SignatureTab.TYPE -> if (typedSignature.value.isBlank()) R.string.esign_sig_error_type else null
        SignatureTab.UPLOAD -> if (pickedFilePath.value == null) R.string.esign_sig_error_pick else null
        SignatureTab.CAMERA -> if (pickedFilePath.value == null) R.string.esign_sig_error_photo else null
    }
    if (missing != null) inlineError.value = context.getString(missing)
    return missing == null
}
