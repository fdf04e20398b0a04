// PLACEHOLDER: replaced by the real screen.
package io.lorlavex.suresign.ui.compose

import androidx.compose.runtime.Composable
import io.lorlavex.suresign.data.models.Element
import io.lorlavex.suresign.ui.viewmodels.ESignUiState
import io.lorlavex.suresign.ui.viewmodels.ESignViewModel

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
}
