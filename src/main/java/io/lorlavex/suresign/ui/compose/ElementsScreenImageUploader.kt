/*
 * Handles an image upload's result, which arrives as either an asset id or an error. It always
 * clears uploadInFlight first. On success it stores the local file path as the field's preview and
 * the asset id as its value; otherwise it shows an inline error.
 */
package io.lorlavex.suresign.ui.compose

import android.content.Context
import androidx.compose.runtime.MutableState
import io.lorlavex.suresign.R
import io.lorlavex.suresign.data.models.Element
import io.lorlavex.suresign.data.models.ElementType
import io.lorlavex.suresign.ui.viewmodels.ESignViewModel
import java.io.File

internal class ElementsScreenImageUploader(
    val viewModel: ESignViewModel,
    val fieldId: String,
    val file: File,
    val elements: List<Element>,
    val context: Context,
    val uploadInFlight: MutableState<Boolean>,
    val inlineError: MutableState<String?>,
) : (String?, String?) -> Unit {

    override fun invoke(assetId: String?, error: String?) {
        uploadInFlight.value = false
        if (assetId != null) {
            viewModel.setFieldPreview(fieldId, file.absolutePath)
            // The type is taken from the first element with a matching fieldId, and IMAGE is used
            // when none matches.
            viewModel.setFieldValue(
                fieldId,
                elements.firstOrNull { it.fieldId == fieldId }?.type?.value
                    ?: ElementType.IMAGE.value,
                assetId,
                )
        } else {
            // A null error falls back to the generic upload message.
            inlineError.value = error ?: context.getString(R.string.esign_error_upload)
        }
    }
}
