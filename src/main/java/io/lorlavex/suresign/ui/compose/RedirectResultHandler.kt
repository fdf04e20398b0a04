/*
 * Maps a redirect status string to exactly one of three callbacks. Success gets an ESignResult
 * with the raw status and ids, cancel gets no arguments, and failed or unrecognised statuses get
 * an ESignError whose code tells them apart.
 */
package io.lorlavex.suresign.ui.compose

import io.lorlavex.suresign.data.models.ESignError
import io.lorlavex.suresign.data.models.ESignResult

internal fun handleRedirectResult(
    onSuccess: (ESignResult) -> Unit,
    onCancel: () -> Unit,
    onFailure: (ESignError) -> Unit,
    status: String,
    clientId: String,
    signerId: String,
) {
    when (status.toTerminalStatus()) {
        TerminalStatus.SUCCESS -> onSuccess(
            ESignResult(status = status, clientId = clientId, signerId = signerId)
        )
        TerminalStatus.CANCELLED -> onCancel()
        // Both failure branches put the raw status string into the message.
        TerminalStatus.FAILED -> onFailure(
            ESignError(
                code = ESignError.CODE_ESIGN_FAILED,
                message = "The eSign flow ended with status: $status.",
            )
        )
        TerminalStatus.UNKNOWN -> onFailure(
            ESignError(
                code = ESignError.CODE_UNKNOWN,
                message = "The eSign flow ended with an unknown status: $status.",
            )
        )
    }
}
