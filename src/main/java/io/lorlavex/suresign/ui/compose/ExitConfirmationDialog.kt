/*
 * The snackbar host drawn over the flow, and the dialog that asks before the signer leaves it.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import io.lorlavex.suresign.R

/**
 * Hands hostState to the Material 3 SnackbarHost, so snackbars shown through that same state
 * appear wherever the caller places this host.
 */
@Composable
internal fun ESignSnackbarHost(hostState: SnackbarHostState, modifier: Modifier = Modifier) {
    SnackbarHost(hostState = hostState, modifier = modifier)
}

/**
 * Asks before leaving: only the confirm button calls onConfirm, while the stay button and any
 * dismiss request (tapping outside or pressing back) both call onDismiss, so a stray dismissal
 * never leaves the flow.
 */
@Composable
internal fun ExitConfirmationDialog(onDismiss: () -> Unit, onConfirm: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.esign_exit_title)) },
        text = { Text(stringResource(R.string.esign_exit_message)) },
        confirmButton = {
            TextButton(onClick = onConfirm) { Text(stringResource(R.string.esign_exit_confirm)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.esign_exit_stay)) }
        },
    )
}
