/*
 * Wraps each e-sign REST call in a suspend method that returns a Kotlin Result and turns empty or
 * unsuccessful responses into failures. Every method runs its call inside runCatching and checks
 * the response envelope, whether that is data, a success flag or the HTTP code. It then passes the
 * outcome through mapError, so network and logical failures alike reach callers as
 * ESignRepositoryException. All methods share one api client built at construction.
 */
package io.lorlavex.suresign.data.repository

import io.lorlavex.suresign.data.models.DrawField
import io.lorlavex.suresign.data.models.ESignError
import io.lorlavex.suresign.data.models.SessionData
import io.lorlavex.suresign.data.network.CheckStatusData
import io.lorlavex.suresign.data.network.ESignApiClient
import io.lorlavex.suresign.data.network.ESignApiService
import io.lorlavex.suresign.data.network.ESignXmlData
import io.lorlavex.suresign.data.network.LocationVerifyRequest
import io.lorlavex.suresign.data.network.OtpRequest
import io.lorlavex.suresign.data.network.StartESignRequest
import java.io.File
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.HttpException

class ESignRepository(
    baseUrl: String,
    token: String
) {
    /**
     * baseUrl and token are used only here, so a different token needs a new repository instance.
     */
    private val api: ESignApiService = ESignApiClient.create(baseUrl, token)

    suspend fun checkSession(): Result<SessionData> {
        return runCatching {
            val response = api.checkSession()
            // error() throws IllegalStateException, which runCatching captures, so a null data
            // field becomes a failure even when the HTTP call itself succeeded.
            response.data ?: error("Empty session data")
        }.mapError()
    }

    suspend fun checkStatus(): Result<CheckStatusData> {
        return runCatching {
            val response = api.checkStatus()
            // The server's message is preferred over the fixed text when data is absent.
            response.data ?: error(response.message ?: "Empty check-status data")
        }.mapError()
    }

    suspend fun sendSmsOtp(): Result<Unit> {
        return runCatching {
            val response = api.sendSmsOtp()
            if (!response.success) error(response.message ?: "Failed to send SMS OTP")
        }.mapError()
    }

    suspend fun submitSmsOtp(otp: String): Result<Unit> {
        return runCatching {
            val response = api.submitSmsOtp(OtpRequest(otp))
            // Verification passes only when data exists and otp_verified is exactly true; null
            // data and a null flag both count as failure.
            val verified = response.data?.otp_verified == true
            if (!verified) error(response.message ?: "SMS OTP verification failed")
        }.mapError()
    }

    suspend fun sendEmailOtp(): Result<Unit> {
        return runCatching {
            val response = api.sendEmailOtp()
            if (!response.success) error(response.message ?: "Failed to send email OTP")
        }.mapError()
    }

    suspend fun submitEmailOtp(otp: String): Result<Unit> {
        return runCatching {
            val response = api.submitEmailOtp(OtpRequest(otp))
            val verified = response.data?.otp_verified == true
            if (!verified) error(response.message ?: "Email OTP verification failed")
        }.mapError()
    }

    suspend fun uploadAsset(file: File): Result<String> {
        return runCatching {
            val requestBody = file.asRequestBody("image/*".toMediaTypeOrNull())
            val part = MultipartBody.Part.createFormData(
                "file",
                file.name,
                requestBody
            )
            val response = api.uploadAsset(part)
            // A response without asset_id is treated as failure; otherwise the id string is the
            // result.
            response.data?.asset_id ?: error("No asset_id returned")
        }.mapError()
    }

    suspend fun drawOnPdf(fields: Map<String, DrawField>): Result<Unit> {
        return runCatching {
            val response = api.drawOnPdf(fields)
            val success = response.data?.success == true
            if (!success) error(response.message ?: "draw-on-pdf failed")
        }.mapError()
    }

    suspend fun startESign(authMode: Int): Result<ESignXmlData> {
        return runCatching {
            val response = api.startESign(StartESignRequest(authMode))
            response.data ?: error("No data returned from start-esign")
        }.mapError()
    }

    suspend fun submitNsdlResponse(responseXml: String): Result<Unit> {
        return runCatching<Unit> {
            val response = api.submitNsdlResponse(responseXml)
            // Only exactly 200 counts as success, so other 2xx codes such as 204 also become
            // failures.
            if (response.code() != 200) {
                // The exception is built from the response first, then the error body is closed to
                // release the connection before throwing.
                val exception = HttpException(response)
                response.errorBody()?.close()
                throw exception
            }
            // The body is closed unread because only the status code matters here.
            response.body()?.close()
        }.mapError()
    }

    suspend fun suresignConsent(): Result<Unit> {
        return runCatching {
            val response = api.suresignConsent()
            val success = response.data?.success == true
            if (!success) error(response.message ?: "suresign-consent failed")
        }.mapError()
    }

    suspend fun downloadPdf(): Result<String> {
        return runCatching {
            val response = api.downloadPdf()
            response.data?.url ?: error("No URL returned from download-pdf")
        }.mapError()
    }

    suspend fun verifyLocation(lat: Double? = null, lng: Double? = null): Result<Unit> {
        return runCatching {
            // Coordinates are sent only when both are present; lat 12.9 with a null lng sends the
            // no-argument request.
            val request = if (lat != null && lng != null) {
                LocationVerifyRequest(lat, lng)
            } else {
                LocationVerifyRequest()
            }
            val response = api.verifyLocation(request)
            val success = response.data?.success == true
            if (!success) error(response.message ?: "Location verification failed")
        }.mapError()
    }

    // Wraps any failure in an ESignRepositoryException carrying a user-facing message.
    private fun <T> Result<T>.mapError(): Result<T> {
        // A successful Result passes through unchanged; on failure this lambda throws, and
        // recoverCatching captures that new exception, so the original error is replaced by its
        // friendly form.
        return recoverCatching { error ->
            throw ESignRepositoryException(error.toFriendlyError())
        }
    }
}

/*
 * Turns any Throwable into an ESignError with a code and readable message. HTTP failures are
 * sorted by status code, I/O failures become network errors, and other exceptions keep their own
 * message unless it is blank or starts with "HTTP ".
 */
// Maps a failure into a user-facing error, hiding raw "HTTP ..." messages.
private fun Throwable.toFriendlyError(): ESignError {
    return when (this) {
        is HttpException -> {
            when (code()) {
                401, 403 -> ESignError(ESignError.CODE_SESSION_INVALID, "Your signing session is invalid or has expired.")
                // 404 shares the session_invalid code with 401 and 403 and differs only in its
                // message.
                404 -> ESignError(ESignError.CODE_SESSION_INVALID, "Signing session was not found.")
                in 500..599 -> ESignError(ESignError.CODE_NETWORK, "Server is temporarily unavailable. Please try again.")
                else -> ESignError(ESignError.CODE_UNKNOWN, "Something went wrong. Please try again.")
            }
        }
        is IOException -> ESignError.network("Couldn't reach the server. Check your connection and try again.")
        else -> {
            // A message such as "HTTP 500" is dropped, so the generic text is shown instead.
            val msg = message?.takeIf { it.isNotBlank() && !it.startsWith("HTTP ") }
                ?: "Something went wrong. Please try again."
            ESignError(ESignError.CODE_UNKNOWN, msg)
        }
    }
}
