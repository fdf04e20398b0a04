/*
 * Shown when the signer's attempt came back pending: it says so with the attempt figures, offers a
 * retry only while attempts remain, and an exit that (like back) asks before leaving.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.lorlavex.suresign.R
import io.lorlavex.suresign.ui.viewmodels.ESignUiState

/**
 * Stateless: the caller supplies the attempt figures, canRetry and the loading state, and decides
 * what onExit and onRetry do; back and the exit button both call onExit.
 */
@Composable
internal fun PendingRetryScreen(
    state: ESignUiState,
    attemptJustCompleted: Int,
    maxAttempts: Int,
    canRetry: Boolean,
    onExit: () -> Unit,
    onRetry: () -> Unit,
) {
    val loading = state is ESignUiState.Loading
    ESignStepScaffold(title = stringResource(R.string.esign_pending_title), onBack = onExit) {
        Text(stringResource(R.string.esign_pending_message), style = MaterialTheme.typography.bodyLarge)
        // The two figures fill the string's placeholders in order: attemptJustCompleted first,
        // then maxAttempts, so 2 and 3 give the first placeholder 2 and the second 3.
        Text(stringResource(R.string.esign_pending_attempts, attemptJustCompleted, maxAttempts))
        // canRetry alone decides between this notice and the retry button, so exactly one of the
        // two is shown.
        if (!canRetry) Text(stringResource(R.string.esign_pending_no_retry))
        Spacer(Modifier.height(24.dp))
        if (loading) InlineLoadingBar()
        if (canRetry) {
            // Disabled while Loading, so a second tap cannot send another retry while one is still
            // running.
            Button(
                onClick = onRetry,
                enabled = !loading,
                shape = ESignButtonShape,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(stringResource(R.string.esign_action_retry))
            }
        }
        // The exit button stays enabled during loading, so the signer can always ask to leave.
        OutlinedButton(onClick = onExit, shape = ESignButtonShape, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.esign_pending_exit))
        }
    }
}
