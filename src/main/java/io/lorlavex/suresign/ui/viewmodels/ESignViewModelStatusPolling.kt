/*
 * Repeatedly calls repo.checkStatus and maps each status string to one navigation event. Every
 * final branch calls resetStatusPolling before it emits anything. When a final answer carries a
 * redirect URL, the parsed result is written to _redirectResult before ToRedirectScreen is
 * emitted, so the redirect screen can read it. Otherwise the branch emits Finished or FatalError
 * directly.
 */
package io.lorlavex.suresign.ui.viewmodels

import io.lorlavex.suresign.data.models.ESignError
import io.lorlavex.suresign.data.repository.ESignRepositoryException
import kotlinx.coroutines.delay

// Polls the eSign status until it reaches a final state, waiting between in-progress or unknown answers.
internal suspend fun ESignViewModel.pollStatus() {
    // The loop exits only through a return. The in_progress and unrecognised statuses sleep 3 s
    // and poll again, and this function itself sets no attempt cap.
    while (true) {
        val result = repo.checkStatus()
        // A failed Result stops polling. An ESignRepositoryException passes on its own ESignError,
        // and any other throwable becomes esign_failed with its message or a fallback text.
        result.exceptionOrNull()?.let { throwable ->
            resetStatusPolling()
            emit(
                ESignNavEvent.FatalError(
                    when (throwable) {
                        is ESignRepositoryException -> throwable.error
                        else -> ESignError(ESignError.CODE_ESIGN_FAILED, throwable.message ?: "Unable to verify the final eSign status.")
                    },
                ),
            )
            return
        }
        val response = result.getOrThrow()
        // The status is trimmed and lowercased before matching, so " Completed " takes the success
        // branch.
        when (response.status.trim().lowercase()) {
            "success", "completed", "sucess" -> {
                resetStatusPolling()
                val redirectUrl = response.redirectUrl
                // A non-blank redirect URL takes priority over the Finished or FatalError event.
                if (!redirectUrl.isNullOrBlank()) {
                    _redirectResult.value = parseRedirectUrl(redirectUrl, response.status)
                    emit(ESignNavEvent.ToRedirectScreen)
                } else {
                    // The pair's first value is used as the client id and its second as the signer
                    // id.
                    val resolved = currentSessionIds(response.clientId)
                    emit(ESignNavEvent.Finished("success", resolved.first, resolved.second))
                }
                return
            }
            "canceled", "cancelled" -> {
                resetStatusPolling()
                val redirectUrl = response.redirectUrl
                if (!redirectUrl.isNullOrBlank()) {
                    _redirectResult.value = parseRedirectUrl(redirectUrl, response.status)
                    emit(ESignNavEvent.ToRedirectScreen)
                } else {
                    val resolved = currentSessionIds(response.clientId)
                    emit(ESignNavEvent.Finished("cancelled", resolved.first, resolved.second))
                }
                return
            }
            "failed", "failure", "rejected", "error" -> {
                resetStatusPolling()
                val redirectUrl = response.redirectUrl
                if (!redirectUrl.isNullOrBlank()) {
                    _redirectResult.value = parseRedirectUrl(redirectUrl, response.status)
                    emit(ESignNavEvent.ToRedirectScreen)
                } else {
                    // A failure with no redirect is fatal, and the raw, untrimmed status is placed
                    // in the message.
                    emit(
                        ESignNavEvent.FatalError(
                            ESignError(ESignError.CODE_ESIGN_FAILED, "The eSign flow ended with status: ${response.status}."),
                        ),
                    )
                }
                return
            }
            "in_progress" -> {
                delay(3_000L)
            }
            "pending" -> {
                // If the session refresh fails, ToPendingRetry is still emitted. If it succeeds
                // but the refreshed session disallows a retry, failMaxRetryAttempts runs instead.
                val refreshed = repo.checkSession()
                // Reset only after the refresh: it cancels this very coroutine, which would make
                // the refresh fail every time.
                resetStatusPolling()
                if (refreshed.isSuccess) {
                    val session = refreshed.getOrThrow()
                    _session.value = session
                    if (!session.canRetryAfterPending()) {
                        failMaxRetryAttempts()
                        return
                    }
                }
                emit(ESignNavEvent.ToPendingRetry)
                return
            }
            else -> {
                delay(3_000L)
            }
        }
    }
}
