/*
 * The signature capture step for one signature field. Its state comes from the Signature…
 * initializers, the tab row and panels from SignatureTabsContent, and the upload button goes
 * through SignatureUploadClickHandler, which raises the confirmation only when the tab in view
 * holds a signature. Once confirmed, the signature becomes a file (the drawing or the typed name
 * as a PNG, or the picked or captured image), is uploaded as an asset while a loading bar shows,
 * and its asset id becomes the field's value; the field is then completed (the flow moves on or
 * submits) and the screen closes. An upload error shows inline.
 */
package io.lorlavex.suresign.ui.compose

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.webkit.MimeTypeMap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.lorlavex.suresign.R
import io.lorlavex.suresign.ui.viewmodels.ESignViewModel
import io.lorlavex.suresign.ui.views.SignatureView
import io.lorlavex.suresign.utils.Constants
import io.lorlavex.suresign.utils.FileUtils
import java.io.File
import kotlin.math.ceil

@Composable
internal fun SignatureScreen(fieldId: String, viewModel: ESignViewModel, onBack: () -> Unit, onClose: () -> Unit) {
    val context = LocalContext.current
    val currentTab = remember(calculation = CurrentTabInitializer)
    val typedSignature = remember(calculation = TypedSignatureInitializer)
    val pickedFilePath = remember(calculation = PickedFilePathInitializer)
    val previewUri = remember(calculation = PreviewUriInitializer)
    val inlineError = remember(calculation = InlineErrorInitializer)
    val showSignatureConfirmation = remember(calculation = ShowSignatureConfirmationInitializer)
    val uploadInFlight = remember { mutableStateOf(false) }
    val signatureView = remember { SignatureView(context) }

    // The picked image is copied into a new esign_ file in the cache, which is what gets uploaded.
    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.contentResolver.getType(uri))
        val file = File.createTempFile("esign_upload_", extension?.let { ".$it" }, context.cacheDir)
        if (FileUtils.copyUriToFile(context, uri, file)) {
            pickedFilePath.value = file.absolutePath
        } else {
            inlineError.value = context.getString(R.string.esign_sig_error_file)
        }
    }

    // On the camera tab the file to upload is the captured photo, so the check reads previewUri.
    val onUpload = SignatureUploadClickHandler(
        signatureView = signatureView,
        context = context,
        inlineError = inlineError,
        currentTab = currentTab,
        typedSignature = typedSignature,
        pickedFilePath = if (currentTab.value == SignatureTab.CAMERA) previewUri else pickedFilePath,
        showSignatureConfirmation = showSignatureConfirmation,
    )

    ESignStepScaffold(title = stringResource(R.string.esign_sig_title), onBack = onBack) {
        Box(modifier = Modifier.weight(1f)) {
            SignatureTabsContent(
                currentTab = currentTab,
                inlineError = inlineError,
                showSignatureConfirmation = showSignatureConfirmation,
                signatureView = signatureView,
                typedSignature = typedSignature,
                pickedFilePath = pickedFilePath,
                galleryLauncher = galleryLauncher,
                previewUri = previewUri,
                uploadInFlight = uploadInFlight,
            ).invoke()
        }
        Button(
            onClick = onUpload,
            enabled = !uploadInFlight.value,
            shape = ESignButtonShape,
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
        ) {
            Text(stringResource(R.string.esign_sig_upload_action))
        }
    }

    if (showSignatureConfirmation.value) {
        AlertDialog(
            onDismissRequest = { showSignatureConfirmation.value = false },
            title = { Text(stringResource(R.string.esign_sig_confirm_title)) },
            text = { Text(stringResource(R.string.esign_sig_confirm_message)) },
            confirmButton = {
                TextButton(onClick = {
                    showSignatureConfirmation.value = false
                    val file = when (currentTab.value) {
                        SignatureTab.DRAW -> signatureView.getSignatureBitmap()
                            ?.let { FileUtils.bitmapToFile(context, it, Constants.SIGNATURE_FILE_NAME) }
                        SignatureTab.TYPE ->
                            FileUtils.bitmapToFile(context, typedSignatureBitmap(typedSignature.value), Constants.SIGNATURE_FILE_NAME)
                        SignatureTab.UPLOAD -> pickedFilePath.value?.let(::File)
                        SignatureTab.CAMERA -> previewUri.value?.let(::File)
                    }
                    if (file == null) {
                        inlineError.value = context.getString(R.string.esign_sig_error_file)
                    } else {
                        uploadSignature(file, fieldId, viewModel, context, uploadInFlight, inlineError, onClose)
                    }
                }) { Text(stringResource(R.string.esign_sig_confirm)) }
            },
            dismissButton = {
                TextButton(onClick = { showSignatureConfirmation.value = false }) {
                    Text(stringResource(R.string.esign_action_cancel))
                }
            },
        )
    }
}

/** Uploads [file]; its asset id becomes the field's value, the field is completed and the screen closes. */
private fun uploadSignature(
    file: File,
    fieldId: String,
    viewModel: ESignViewModel,
    context: Context,
    uploadInFlight: MutableState<Boolean>,
    inlineError: MutableState<String?>,
    onClose: () -> Unit,
) {
    inlineError.value = null
    uploadInFlight.value = true
    viewModel.uploadAsset(file) { assetId, error ->
        uploadInFlight.value = false
        if (assetId != null) {
            viewModel.setFieldValue(fieldId, "signature", assetId)
            viewModel.setFieldPreview(fieldId, file.absolutePath)
            viewModel.completeAndAdvanceOrSubmit()
            onClose()
        } else {
            inlineError.value = error ?: context.getString(R.string.esign_error_upload)
        }
    }
}

/** The typed name in black, in a cursive face, on a white bitmap just large enough to hold it. */
private fun typedSignatureBitmap(name: String): Bitmap {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textSize = 96f
        typeface = Typeface.create("cursive", Typeface.NORMAL)
    }
    val margin = 32f
    val metrics = paint.fontMetrics
    val width = ceil(paint.measureText(name) + 2 * margin).toInt()
    val height = ceil(metrics.descent - metrics.ascent + 2 * margin).toInt()
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    Canvas(bitmap).apply {
        drawColor(Color.WHITE)
        drawText(name, margin, margin - metrics.ascent, paint)
    }
    return bitmap
}
