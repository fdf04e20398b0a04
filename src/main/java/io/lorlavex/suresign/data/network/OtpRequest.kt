/*
 * Body for both OTP submit calls, sent as JSON with one otp key.
 */
package io.lorlavex.suresign.data.network

data class OtpRequest(
    val otp: String,
)
