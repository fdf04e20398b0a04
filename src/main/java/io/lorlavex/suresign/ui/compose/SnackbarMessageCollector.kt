/*
 * Sends a flow of message strings to a Material 3 SnackbarHostState, and the newest message
 * replaces any visible one.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [FlowCollector] that shows each non-blank message as a snackbar,
 * dismissing the one currently shown.
 */
internal class SnackbarMessageCollector(
    private val snackbarHostState: SnackbarHostState
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        if (value.isNotBlank()) {
            // Dismissing first lets the new message appear at once instead of queuing behind the
            // current snackbar.
            snackbarHostState.currentSnackbarData?.dismiss()
            snackbarHostState.showSnackbar(value, duration = SnackbarDuration.Long)
        }
    }

}
