// PLACEHOLDER: replaced by the real screen.
package io.lorlavex.suresign.ui.compose

import androidx.compose.runtime.Composable
import io.lorlavex.suresign.data.models.SessionData
import io.lorlavex.suresign.ui.viewmodels.ESignUiState

@Composable
internal fun AuthSelectionScreen(
    sessionData: SessionData?,
    uiState: ESignUiState,
    onBack: () -> Unit,
    onSelectType: (Int) -> Unit,
) {
}

@Composable
internal fun PendingRetryScreen(
    state: ESignUiState,
    attemptJustCompleted: Int,
    maxAttempts: Int,
    canRetry: Boolean,
    onExit: () -> Unit,
    onRetry: () -> Unit,
) {
}
