/*
 * Models an eSigning failure as a code plus a message, with factory helpers that fill in defaults.
 */
package io.lorlavex.suresign.data.models

/**
 * A failure of the eSigning process, described by a [code] and a readable [message].
 */
data class ESignError(
    val code: String,
    val message: String
) {
    companion object {
        const val CODE_NETWORK = "network_error"
        const val CODE_SESSION_INVALID = "session_invalid"
        const val CODE_OTP_FAILED = "otp_failed"
        const val CODE_DRAW_FAILED = "draw_failed"
        const val CODE_ESIGN_FAILED = "esign_failed"
        const val CODE_ESIGN_GATEWAY_REJECTED = "esign_gateway_rejected"
        const val CODE_UNKNOWN = "unknown_error"

        /**
         * Wraps any message under the network code; called with no argument it uses a connectivity
         * hint.
         */
        fun network(message: String = "A network error occurred. Please check your connection.") =
            ESignError(CODE_NETWORK, message)

        /**
         * Null inputs fall back independently, so from(null, "x") gives code unknown_error with
         * message x.
         */
        fun from(code: String?, message: String?) =
            ESignError(code ?: CODE_UNKNOWN, message ?: "An unexpected error occurred.")
    }
}
