/*
 * The field-entry step: it asks for the document once, downloads and renders its pages into the
 * view model's cache, and shows one runtime-input field at a time on its page with the field's box
 * marked. Text-like fields take typed input, a date field takes today's date, an image field takes
 * a camera or gallery picture that is uploaded after a confirmation, and a signature field opens
 * the signature screen. The bottom bar checks, completes and advances; the final confirmation
 * submits.
 */
package io.lorlavex.suresign.ui.compose

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import io.lorlavex.suresign.R
import io.lorlavex.suresign.data.models.Element
import io.lorlavex.suresign.data.models.ElementType
import io.lorlavex.suresign.ui.viewmodels.ESignUiState
import io.lorlavex.suresign.ui.viewmodels.ESignViewModel
import io.lorlavex.suresign.utils.FileUtils
import java.io.File
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/** Page bitmaps are rendered at this many pixels per PDF point. */
private const val PDF_RENDER_SCALE = 2

/** The field types entered as typed text. */
private val TEXT_LIKE = setOf(ElementType.TEXT, ElementType.NAME, ElementType.INITIALS, ElementType.NUMBER)

/**
 * Shows one runtime-input field at a time and keeps its dialogs, pending-image holders and page
 * cache in remembered state, so they survive recomposition and are reset only when the screen
 * leaves composition. The view model owns field values, previews, completion and the current
 * index. This screen only reads them and writes through its calls.
 */
@Composable
internal fun ElementsScreen(
    runtimeInputElements: List<Element>,
    currentIdx: Int,
    pdfUrl: String?,
    uiState: ESignUiState,
    viewModel: ESignViewModel,
    onBack: () -> Unit,
    onNavigateToSignature: (String) -> Unit,
    onSubmit: () -> Unit,
) {
    val context = LocalContext.current
    // Each holder comes from its named calculation. Keeping the field id of the camera or gallery
    // launch apart from the field id of the pending upload means a new launch while the dialog is
    // open cannot retarget the upload already shown.
    val inlineError = remember(calculation = ElementsScreenInlineError)
    val cameraOutputPath = remember(calculation = ElementsScreenCameraOutputPath)
    val cameraOutputUri = remember(calculation = ElementsScreenCameraOutputUri)
    val pendingImageFieldId = remember(calculation = PendingImageFieldIdInitializer)
    val pendingImageUploadFieldId = remember(calculation = PendingImageUploadFieldIdInitializer)
    val pendingImageUploadPath = remember(calculation = PendingImageUploadPathInitializer)
    val showImageUploadConfirmation = remember(calculation = ShowImageUploadConfirmationInitializer)
    val showFinalConfirmation = remember(calculation = ShowFinalConfirmationInitializer)
    // Set just before uploadAsset and handed to ElementsScreenImageUploader. It is ORed with the
    // view model's Loading state so every button stays disabled during an image upload.
    val uploadInFlight = remember { mutableStateOf(false) }
    // Starts from the view model's cache, so a screen that comes back shows its pages without
    // downloading or rendering again. The local copy makes the composition redraw when the effect
    // below fills it.
    var pageBitmaps by remember { mutableStateOf(viewModel.elementPageBitmaps) }

    // ── The document: asked for once, then downloaded and rendered into the view model's cache ──
    LaunchedEffect(Unit) { viewModel.loadPdfForPreview() }
    // Keyed on pdfUrl. It does nothing while the URL is null or once a file path is recorded, so
    // one URL is downloaded at most once across visits to this screen.
    LaunchedEffect(pdfUrl) {
        if (pdfUrl == null || viewModel.elementsPdfFilePath != null) return@LaunchedEffect
        // A failed download yields null and returns before the path is stored, so a later pdfUrl
        // change can try again.
        val file = withContext(Dispatchers.IO) { runCatching { downloadPdf(context, pdfUrl) }.getOrNull() }
            ?: return@LaunchedEffect
        // The path is stored before rendering, so a render failure is not retried on the next
        // visit.
        viewModel.elementsPdfFilePath = file.absolutePath
        // Where the pages cannot be rendered the preview stays empty and the fields still work.
        val pages = withContext(Dispatchers.IO) { runCatching { renderPdfPages(file) }.getOrNull() }
        // Null when rendering failed. The cache then stays empty and no page preview is drawn.
        viewModel.elementPageBitmaps = pages
        pageBitmaps = pages
    }

    // ── Image sources: the camera writes into a cache file, a gallery pick is copied into one ──
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        if (saved) {
            // saved is true only when the camera wrote the file at cameraOutputPath. The field id
            // and path are copied into the upload holders before the confirmation dialog opens.
            pendingImageUploadFieldId.value = pendingImageFieldId.value
            pendingImageUploadPath.value = cameraOutputPath.value
            showImageUploadConfirmation.value = true
        }
    }
    // A null uri means the picker was closed without a choice. A chosen image is copied into its
    // own cache file, because the upload dialog and the upload work on a file path.
    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        val dest = File.createTempFile("esign_image_", ".jpg", context.cacheDir)
        if (FileUtils.copyUriToFile(context, uri, dest)) {
            pendingImageUploadFieldId.value = pendingImageFieldId.value
            pendingImageUploadPath.value = dest.absolutePath
            showImageUploadConfirmation.value = true
        } else {
            // When the copy fails, the empty temp file is removed and the read-failed message
            // shows under the field.
            dest.delete()
            inlineError.value = context.getString(R.string.esign_elements_image_read_failed)
        }
    }

    ESignStepScaffold(title = stringResource(R.string.esign_elements_title), onBack = onBack) {
        // True while the view model reports Loading or an image upload started here is running.
        val loading = uiState is ESignUiState.Loading || uploadInFlight.value
        // Keeps the index inside the list. With 3 elements, an index of 5 becomes 2. With an empty
        // list, lastIndex is -1, so the range is 0..0, getOrNull(0) is null and the no-fields
        // branch shows.
        val clampedIndex = currentIdx.coerceIn(0, maxOf(0, runtimeInputElements.lastIndex))
        val element = runtimeInputElements.getOrNull(clampedIndex)
        val fieldId = element?.fieldId
        val label = element?.let { fieldLabel(it.type) }.orEmpty()
        // A field the signer returns to shows what was entered before; a date field takes today.
        val textValue = remember(fieldId) {
            // Keyed on fieldId, so moving to another field reloads its saved value. The !! is
            // reached only with a non-null element, because a null element's type is null and not
            // in TEXT_LIKE.
            mutableStateOf(if (element?.type in TEXT_LIKE) viewModel.getFieldValue(fieldId!!).orEmpty() else "")
        }
        // Formatted once, in the default locale's medium date style.
        val today = remember { DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date()) }
        val selectedDate = remember(fieldId) { mutableStateOf(if (element?.type == ElementType.DATE) today else "") }
        // A date field needs no input. On entering it, today's date is written into the view model
        // as its value.
        LaunchedEffect(fieldId) {
            if (element?.type == ElementType.DATE) viewModel.setFieldValue(element.fieldId, element.type.value, today)
        }
        Column(
            modifier = Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (loading) InlineLoadingBar()
            // With no runtime fields, the effect opens the final confirmation once on entry. The
            // button reopens it after a dismissal.
            if (element == null) {
                // No runtime field at all: the screen offers the final confirmation directly.
                LaunchedEffect(Unit) { showFinalConfirmation.value = true }
                Text(stringResource(R.string.esign_elements_no_fields))
                Button(
                    onClick = { showFinalConfirmation.value = true },
                    enabled = !loading,
                    shape = ESignButtonShape,
                ) { Text(stringResource(R.string.esign_action_submit_final)) }
            } else {
                // The count is one-based. Index 0 of 3 fields reads as 1 of 3.
                Text(
                    stringResource(R.string.esign_elements_progress, clampedIndex + 1, runtimeInputElements.size),
                    style = MaterialTheme.typography.labelLarge,
                )
                // A completed field keeps its value in the view model though the bar cleared the input.
                if (viewModel.isFieldCompleted(element.fieldId)) {
                    Text(stringResource(R.string.esign_elements_completed), color = MaterialTheme.colorScheme.secondary)
                }
                // element.page is one-based. Page 1 uses bitmap 0. A missing bitmap or an empty
                // cache simply shows no preview.
                pageBitmaps?.getOrNull(element.page - 1)?.let { PagePreview(it, element) }
                FieldInput(
                    element = element,
                    label = label,
                    loading = loading,
                    textValue = textValue.value,
                    selectedDate = selectedDate.value,
                    previewPath = viewModel.fieldPreviewPaths[element.fieldId],
                    onTextChange = {
                        textValue.value = it
                        inlineError.value = null
                        viewModel.setFieldValue(element.fieldId, element.type.value, it)
                    },
                    onTakePhoto = {
                        inlineError.value = null
                        val capture = FileUtils.createImageCaptureFile(context)
                        if (capture == null) {
                            // A null capture means no output file could be made, so the camera is
                            // not launched.
                            inlineError.value = context.getString(R.string.esign_error_camera)
                        } else {
                            // The target field and the capture's file path are recorded before
                            // launching, because the camera callback only reports whether it
                            // saved.
                            pendingImageFieldId.value = element.fieldId
                            cameraOutputPath.value = capture.first.absolutePath
                            cameraOutputUri.value = capture.second.toString()
                            cameraLauncher.launch(Uri.parse(cameraOutputUri.value))
                        }
                    },
                    onChooseImage = {
                        inlineError.value = null
                        pendingImageFieldId.value = element.fieldId
                        galleryLauncher.launch("image/*")
                    },
                    onSign = {
                        inlineError.value = null
                        onNavigateToSignature(element.fieldId)
                    },
                )
            }
            // An error set on this screen takes precedence over the view model's error message.
            val error = inlineError.value ?: (uiState as? ESignUiState.Error)?.error?.message
            if (!error.isNullOrBlank()) {
                Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
            }
        }
        // The footer exists only for a real field. The no-fields branch has its own submit button.
        if (element != null) {
            ElementsScreenFooter(
                clampedIndex = clampedIndex,
                currentElement = element,
                loading = loading,
                viewModel = viewModel,
                inlineError = inlineError,
                total = runtimeInputElements.size,
                currentValue = when {
                    // Text-like and date fields check the local input. Image and signature fields
                    // check the value the view model already holds for them.
                    element.type in TEXT_LIKE -> textValue.value
                    element.type == ElementType.DATE -> selectedDate.value
                    else -> viewModel.getFieldValue(element.fieldId).orEmpty()
                },
                context = context,
                label = label,
                selectedDate = selectedDate,
                textValue = textValue,
                showFinalConfirmation = showFinalConfirmation,
            )
        }
    }

    // Dismissing clears the pending field and path, so a stale image cannot be uploaded later.
    if (showImageUploadConfirmation.value) {
        val dismiss = {
            showImageUploadConfirmation.value = false
            pendingImageUploadFieldId.value = null
            pendingImageUploadPath.value = null
        }
        AlertDialog(
            onDismissRequest = dismiss,
            title = { Text(stringResource(R.string.esign_elements_upload_title)) },
            text = { pendingImageUploadPath.value?.let { FilePreview(it) } },
            confirmButton = {
                TextButton(onClick = {
                    val fieldId = pendingImageUploadFieldId.value
                    val path = pendingImageUploadPath.value
                    dismiss()
                    if (fieldId != null && path != null) {
                        // The field id and path are read before dismiss() clears them. The upload
                        // runs only when both were set.
                        val file = File(path)
                        uploadInFlight.value = true
                        viewModel.uploadAsset(
                            file,
                            ElementsScreenImageUploader(
                                viewModel, fieldId, file, runtimeInputElements, context, uploadInFlight, inlineError,
                            ),
                        )
                    }
                }) { Text(stringResource(R.string.esign_elements_upload_confirm)) }
            },
            dismissButton = {
                TextButton(onClick = dismiss) { Text(stringResource(R.string.esign_action_cancel)) }
            },
        )
    }

    // The dialog hides before onSubmit runs, so it does not stay over whatever the submit shows
    // next.
    if (showFinalConfirmation.value) {
        AlertDialog(
            onDismissRequest = { showFinalConfirmation.value = false },
            title = { Text(stringResource(R.string.esign_elements_final_title)) },
            text = { Text(stringResource(R.string.esign_elements_final_message)) },
            confirmButton = {
                TextButton(onClick = {
                    showFinalConfirmation.value = false
                    onSubmit()
                }) { Text(stringResource(R.string.esign_action_submit_final)) }
            },
            dismissButton = {
                TextButton(onClick = { showFinalConfirmation.value = false }) {
                    Text(stringResource(R.string.esign_action_cancel))
                }
            },
        )
    }
}

/** The input for one field: typed text, today's date, an image source or the signature screen. */
@Composable
private fun FieldInput(
    element: Element,
    label: String,
    loading: Boolean,
    textValue: String,
    selectedDate: String,
    previewPath: String?,
    onTextChange: (String) -> Unit,
    onTakePhoto: () -> Unit,
    onChooseImage: () -> Unit,
    onSign: () -> Unit,
) {
    // The when has an else branch that covers TEXT, NAME, INITIALS and NUMBER as one typed field.
    // Only NUMBER gets the numeric keyboard.
    when (element.type) {
        // Read-only with an empty change handler, so the shown date is exactly the one stored on
        // entering the field.
        ElementType.DATE -> OutlinedTextField(
            value = selectedDate,
            onValueChange = {},
            readOnly = true,
            label = { Text(label) },
            modifier = Modifier.fillMaxWidth(),
        )
        ElementType.IMAGE -> {
            // A blank path counts as no preview, because the footer clears a preview by setting it
            // to an empty string.
            previewPath?.takeIf { it.isNotBlank() }?.let { FilePreview(it) }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedButton(onClick = onTakePhoto, enabled = !loading, shape = ESignButtonShape) {
                    Text(stringResource(R.string.esign_action_take_photo))
                }
                OutlinedButton(onClick = onChooseImage, enabled = !loading, shape = ESignButtonShape) {
                    Text(stringResource(R.string.esign_elements_choose_image))
                }
            }
        }
        // Signing happens on another screen. This branch only shows the current preview and a
        // button that navigates there with the field id.
        ElementType.SIGNATURE -> {
            previewPath?.takeIf { it.isNotBlank() }?.let { FilePreview(it) }
            Button(onClick = onSign, enabled = !loading, shape = ESignButtonShape) {
                Text(stringResource(R.string.esign_elements_add_signature))
            }
        }
        else -> OutlinedTextField(
            value = textValue,
            onValueChange = onTextChange,
            label = { Text(label) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(
                keyboardType = if (element.type == ElementType.NUMBER) KeyboardType.Number else KeyboardType.Text,
            ),
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/** The field's page, with the field's box (PDF points, origin at the bottom left) outlined. */
@Composable
private fun PagePreview(page: Bitmap, element: Element) {
    // Converted once per page bitmap, not on every recomposition.
    val image = remember(page) { page.asImageBitmap() }
    val outline = MaterialTheme.colorScheme.primary
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // The height is capped at 360dp and the width follows the page's ratio, so the overlay
        // Canvas has exactly the image's size.
        Box(
            modifier = Modifier
                .heightIn(max = 360.dp)
                .aspectRatio(page.width.toFloat() / page.height, matchHeightConstraintsFirst = true),
        ) {
            Image(image, stringResource(R.string.esign_elements_page_preview), Modifier.fillMaxSize())
            Canvas(modifier = Modifier.fillMaxSize()) {
                // A field without a width or height gets no outline.
                val width = element.width ?: return@Canvas
                val height = element.height ?: return@Canvas
                // The bitmap is 2 pixels per point, so this equals on-screen pixels per point. For
                // a 612-point page the bitmap is 1224 px wide. Shown 306 px wide, that gives 306 ×
                // 2 / 1224 = 0.5.
                val pointsToPx = size.width * PDF_RENDER_SCALE / page.width
                // The bitmap height is always an even number of pixels, so the integer division is
                // exact.
                val pageHeightPoints = page.height / PDF_RENDER_SCALE
                // Flips PDF y, where the origin is at the bottom, into canvas y, where it is at
                // the top. On a 792-point page, a box at y = 100 with height 50 has its top at 792
                // − 100 − 50 = 642 points, which is 321 px at 0.5.
                drawRect(
                    color = outline,
                    topLeft = Offset(element.x * pointsToPx, (pageHeightPoints - element.y - height) * pointsToPx),
                    size = Size(width * pointsToPx, height * pointsToPx),
                    style = Stroke(width = 2.dp.toPx()),
                )
            }
        }
    }
}

/**
 * The when has no else, so it must cover every ElementType. Adding a type fails compilation here
 * until it gets a label.
 */
@Composable
private fun fieldLabel(type: ElementType): String = stringResource(
    when (type) {
        ElementType.TEXT -> R.string.esign_field_text
        ElementType.NAME -> R.string.esign_field_name
        ElementType.INITIALS -> R.string.esign_field_initials
        ElementType.NUMBER -> R.string.esign_field_number
        ElementType.DATE -> R.string.esign_field_date
        ElementType.IMAGE -> R.string.esign_field_image
        ElementType.SIGNATURE -> R.string.esign_field_signature
    },
)

/** Downloads the document into an `esign_` cache file (the link is pre-signed: no token). */
private fun downloadPdf(context: Context, url: String): File {
    // The file is created in the cache directory. A plain client is used, so no Authorization
    // header goes with the request.
    val file = File.createTempFile("esign_document_", ".pdf", context.cacheDir)
    OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
        check(response.isSuccessful) { "PDF download failed: HTTP ${response.code}" }
        // Streams the body straight to disk instead of holding the whole document in memory.
        file.outputStream().use { out -> response.body!!.byteStream().copyTo(out) }
    }
    return file
}

/** Renders every page on white at [PDF_RENDER_SCALE] pixels per point. */
private fun renderPdfPages(file: File): List<Bitmap> =
    ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
        PdfRenderer(descriptor).use { renderer ->
            (0 until renderer.pageCount).map { index ->
                renderer.openPage(index).use { page ->
                    Bitmap.createBitmap(
                        page.width * PDF_RENDER_SCALE,
                        page.height * PDF_RENDER_SCALE,
                        Bitmap.Config.ARGB_8888,
                    ).also { bitmap ->
                        bitmap.eraseColor(Color.WHITE)
                        // With no clip and no transform, PdfRenderer scales the page to fill the
                        // bitmap, which is twice its size. The earlier white fill gives pages
                        // without their own background a white backing.
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    }
                }
            }
        }
    }
