/*
 * Names each OTP channel by its route string.
 */
package io.lorlavex.suresign.ui.compose

enum class ESignOtpType(val routeValue: String) {
    SMS("sms"),
    EMAIL("email");

    companion object {
        /**
         * Null or unrecognised values fall back to SMS.
         */
        fun fromRoute(value: String?): ESignOtpType = when (value) {
            EMAIL.routeValue -> EMAIL
            else -> SMS
        }
    }
}
