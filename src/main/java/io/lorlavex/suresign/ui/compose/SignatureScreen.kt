// PLACEHOLDER: replaced by the real screen.
package io.lorlavex.suresign.ui.compose

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import io.lorlavex.suresign.ui.viewmodels.ESignViewModel
import io.lorlavex.suresign.ui.views.SignatureView

@Composable
internal fun SignatureScreen(fieldId: String, viewModel: ESignViewModel, onBack: () -> Unit, onClose: () -> Unit) {}

@Composable
internal fun SignatureDrawContent(signatureView: SignatureView, onError: (String) -> Unit, onSuccess: () -> Unit) {}

@Composable
internal fun SignatureTypeContent(typedSignature: String, onTypedSignatureChange: (String) -> Unit) {}

@Composable
internal fun SignatureUploadContent(pickedFilePath: String?, onError: (String) -> Unit, onPick: () -> Unit) {}

@Composable
internal fun SignatureCameraContent(onError: (String) -> Unit, onPreviewReady: (String) -> Unit) {}

@Composable
internal fun SignatureInlineErrorContent(error: String?) {}

internal fun canUploadSignature(
    signatureView: SignatureView,
    context: Context,
    inlineError: MutableState<String?>,
    currentTab: MutableState<SignatureTab>,
    typedSignature: MutableState<String>,
    pickedFilePath: MutableState<String?>,
): Boolean = false
