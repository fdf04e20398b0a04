/*
 * Reads the session and UI state on each composition, derives attempt and retry figures from the
 * session, and passes them to PendingRetryScreen with exit and retry callbacks.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import io.lorlavex.suresign.data.models.SessionData
import io.lorlavex.suresign.ui.viewmodels.ESignUiState
import io.lorlavex.suresign.ui.viewmodels.ESignViewModel

@Composable
internal fun PendingRetryContent(
    viewModel: ESignViewModel,
    session: State<SessionData?>,
    uiState: State<ESignUiState>,
    showExitConfirm: MutableState<Boolean>,
) {
    val pendingSession = session.value
    val state = uiState.value
    // Adds one to currentTryIndex, so with no session this is 1.
    val attemptJustCompleted = (pendingSession?.currentTryIndex() ?: 0) + 1
    // A negative maxRetry is clamped to 0, and a missing session also gives 0.
    val maxAttempts = pendingSession?.maxRetry?.coerceAtLeast(0) ?: 0
    val canRetry = pendingSession?.canRetryAfterPending() ?: false

    // Remembered so the screen keeps the same callback until the state object itself changes.
    val onExit = remember(showExitConfirm) { { requestExit(showExitConfirm) } }
    val onRetry = viewModel::retryAfterPending

    PendingRetryScreen(
        state = state,
        attemptJustCompleted = attemptJustCompleted,
        maxAttempts = maxAttempts,
        canRetry = canRetry,
        onExit = onExit,
        onRetry = onRetry,
    )
}
