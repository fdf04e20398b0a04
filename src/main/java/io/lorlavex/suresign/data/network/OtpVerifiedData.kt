/*
 * Holds whether the OTP was verified, read from otp_verified.
 */
package io.lorlavex.suresign.data.network

internal data class OtpVerifiedData(
    val otp_verified: Boolean,
)
