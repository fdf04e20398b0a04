/*
 * Reply to both send-OTP calls; Gson reads the otp_sent key.
 */
package io.lorlavex.suresign.data.network

data class OtpSentData(
    val otp_sent: Boolean,
)
