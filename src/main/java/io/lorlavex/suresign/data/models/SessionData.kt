/*
 * Holds a signing session that Gson decodes from snake_case JSON keys, and works out whether
 * another authentication attempt is allowed and whether the device must supply coordinates. The
 * retry checks read only retryCnt and maxRetry, each floored at zero.
 */
package io.lorlavex.suresign.data.models

import com.google.gson.annotations.SerializedName

data class SessionData(
    @SerializedName("client_id") val clientId: String,
    @SerializedName("esign_client_id") val esignClientId: String,
    @SerializedName("signer_id") val signerId: String,
    @SerializedName("sign_type") val signType: String,
    @SerializedName("allowed_auth_mode") val allowedAuthMode: List<Int>,
    @SerializedName("full_name") val fullName: String,
    @SerializedName("email") val email: String,
    @SerializedName("country_code") val countryCode: String,
    @SerializedName("mobile") val mobile: String,
    @SerializedName("verify_mobile") val verifyMobile: Boolean,
    @SerializedName("verify_email") val verifyEmail: Boolean,
    @SerializedName("verify_location") val verifyLocation: Boolean,
    /** Where the location comes from: `ip` or `device`. */
    @SerializedName("location_source") val locationSource: String?,
    @SerializedName(value = "enforce_geofence", alternate = ["enforce_geofencing"])
    val enforceGeofence: Boolean?,
    @SerializedName("max_retry") val maxRetry: Int,
    @SerializedName("retry_cnt") val retryCnt: Int,
    @SerializedName("completed") val completed: Boolean,
    @SerializedName("failed") val failed: Boolean,
    @SerializedName("elements") val elements: List<Element>
) {
    /**
     * Attempt index: [retryCnt] clamped to `0..maxRetry`.
     */
    fun currentTryIndex(): Int {
        // Negative counts become 0, then the count is capped at maxRetry: retryCnt 5 with maxRetry
        // 3 gives 3.
        val r = maxOf(retryCnt, 0)
        val max = maxOf(maxRetry, 0)
        val clamped = r.coerceAtMost(max)
        return maxOf(clamped, 0)
    }

    /**
     * Whether another authentication attempt is allowed after a failed or pending evaluation.
     */
    fun canRetryAfterPending(): Boolean {
        val tryIdx = currentTryIndex()
        val max = maxOf(maxRetry, 0)
        // Because the index is capped at max, this is false once retries are used up: retryCnt 3
        // with maxRetry 3 gives false. It is always false when maxRetry is 0 or less.
        return tryIdx < max
    }

    /** Whether the user can start a fresh authentication attempt (first try or retries left). */
    fun canStartAuthenticationAttempt(): Boolean {
        return maxOf(retryCnt, 0) < maxOf(maxRetry, 0)
    }

    /** True when location must be verified and the source is not `ip`, so the device must supply coordinates. */
    fun requiresDeviceCoordinatesForLocationVerification(): Boolean {
        if (!verifyLocation) return false
        // Trimming and lowercasing means " IP " counts as ip, and a null or unknown source falls
        // through to requiring device coordinates.
        return when (locationSource?.trim()?.lowercase()) {
            "ip" -> false
            "device" -> true
            else -> true
        }
    }

    override fun toString(): String {
        // Only the ids, sign type and element count are printed, so the name, email and mobile
        // stay out of logs.
        return "SessionData(clientId=$clientId, signType=$signType, elements=${elements.size})"
    }
}
