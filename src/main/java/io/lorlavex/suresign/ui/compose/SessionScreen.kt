/*
 * The flow's first screen: it asks for the session once when it opens, shows progress while the
 * check runs, and on an error shows its message with a retry.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import io.lorlavex.suresign.R
import io.lorlavex.suresign.ui.viewmodels.ESignUiState

/**
 * Stateless: it reads uiState only to tell Error apart from everything else, and leaves opening
 * and retrying to the caller's callbacks.
 */
@Composable
internal fun SessionScreen(
    uiState: ESignUiState,
    onOpenSession: () -> Unit,
    onRetry: () -> Unit,
) {
    // Keyed on Unit, so the session is requested once per visit; recomposition does not request it
    // again, and later attempts go through onRetry instead.
    LaunchedEffect(Unit) { onOpenSession() }
    Surface(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Every state other than Error, not only Loading, falls through to the progress
            // indicator and checking text.
            if (uiState is ESignUiState.Error) {
                // uiState is smart-cast to Error here, which is what makes error.message readable.
                Text(
                    text = uiState.error.message,
                    color = MaterialTheme.colorScheme.error,
                    textAlign = TextAlign.Center,
                )
                // Retry calls onRetry, not onOpenSession, so the caller decides how a repeated
                // attempt differs from the first.
                Button(onClick = onRetry, shape = ESignButtonShape) {
                    Text(stringResource(R.string.esign_action_retry))
                }
            } else {
                CircularProgressIndicator()
                Text(stringResource(R.string.esign_session_checking), textAlign = TextAlign.Center)
            }
        }
    }
}
