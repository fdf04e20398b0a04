/*
 * Reads the latest redirect result and passes it to RedirectScreen with one callback that routes a
 * reported status through handleRedirectResult.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import io.lorlavex.suresign.data.models.ESignError
import io.lorlavex.suresign.data.models.ESignResult
import io.lorlavex.suresign.ui.viewmodels.RedirectResult

@Composable
internal fun RedirectContent(
    redirectResult: State<RedirectResult?>,
    onSuccess: (ESignResult) -> Unit,
    onCancel: () -> Unit,
    onFailure: (ESignError) -> Unit,
) {
    val result = redirectResult.value
    // Rebuilt only when one of the three callbacks changes, so a stale callback is never invoked,
    // and the lambda stays stable otherwise.
    val handle = remember(onSuccess, onCancel, onFailure) {
        { status: String, clientId: String, signerId: String ->
            handleRedirectResult(onSuccess, onCancel, onFailure, status, clientId, signerId)
        }
    }
    RedirectScreen(result = result, onResult = handle)
}
