package io.lorlavex.suresign

import io.lorlavex.suresign.data.models.ESignError
import io.lorlavex.suresign.data.models.ESignResult

/**
 * Structured result returned by [ESignContract] and the activity-result callback path.
 */
sealed class ESignOutcome {
    /**
     * The e-signing session completed successfully.
     */
    data class Success(val result: ESignResult) : ESignOutcome()

    /**
     * The SDK encountered an unrecoverable error during the signing session.
     */
    data class Failure(val error: ESignError) : ESignOutcome()

    /**
     * The user cancelled the session.
     */
    object Cancelled : ESignOutcome()
}
