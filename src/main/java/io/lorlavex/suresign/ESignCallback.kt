package io.lorlavex.suresign

import io.lorlavex.suresign.data.models.ESignError
import io.lorlavex.suresign.data.models.ESignResult

/**
 * Callback interface for delivering the outcome of an e-signing session back to the host app.
 *
 * Three outcomes exist: success, failure, or cancellation.
 */
interface ESignCallback {

    /**
     * Called when the e-signing session completed successfully.
     *
     * @param result Contains the client ID, signer ID, and final status.
     */
    fun onSuccess(result: ESignResult)

    /**
     * Called when the SDK encountered an unrecoverable error.
     *
     * @param error Contains the error code and human-readable message.
     */
    fun onFailure(error: ESignError)

    /**
     * Called when the user cancelled the signing session.
     */
    fun onCancelled()
}
