/*
 * Turns any Throwable into an ESignError with a code and readable message. HTTP failures are
 * sorted by status code, I/O failures become network errors, and other exceptions keep their own
 * message unless it is blank or starts with "HTTP ".
 */
package io.lorlavex.suresign.data.repository

import io.lorlavex.suresign.data.models.ESignError

import java.io.IOException

import retrofit2.HttpException

// Maps a failure into a user-facing error, hiding raw "HTTP ..." messages.
private fun Throwable.toFriendlyError(): ESignError {
    return when (this) {
        is HttpException -> {
            when (code()) {
                401, 403 -> ESignError("session_invalid", "Your signing session is invalid or has expired.")
                // 404 shares the session_invalid code with 401 and 403 and differs only in its
                // message.
                404 -> ESignError("session_invalid", "Signing session was not found.")
                in 500..599 -> ESignError("network_error", "Server is temporarily unavailable. Please try again.")
                else -> ESignError("unknown_error", "Something went wrong. Please try again.")
            }
        }
        is IOException -> ESignError.network("Couldn't reach the server. Check your connection and try again.")
        else -> {
            // A message such as "HTTP 500" is dropped, so the generic text is shown instead.
            val msg = message?.takeIf { it.isNotBlank() && !it.startsWith("HTTP ") }
                ?: "Something went wrong. Please try again."
            ESignError("unknown_error", msg)
        }
    }
}
