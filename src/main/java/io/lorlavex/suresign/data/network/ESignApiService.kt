/*
 * Declares the flow endpoints as Retrofit suspend calls. None takes a session identifier, so every
 * call relies on the client built by ESignApiClient. Most return ApiResponse wrappers parsed by
 * Gson, where a non-2xx status throws HttpException instead of returning.
 */
package io.lorlavex.suresign.data.network

import io.lorlavex.suresign.data.models.ApiResponse
import io.lorlavex.suresign.data.models.DrawField
import io.lorlavex.suresign.data.models.SessionData
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

internal interface ESignApiService {

    @GET("api/v1/flow/check-session")
    suspend fun checkSession(): ApiResponse<SessionData>

    @GET("api/v1/flow/check-status")
    suspend fun checkStatus(): ApiResponse<CheckStatusData>

    @POST("api/v1/flow/send-sms-otp")
    suspend fun sendSmsOtp(): ApiResponse<OtpSentData>

    @POST("api/v1/flow/submit-sms-otp")
    suspend fun submitSmsOtp(@Body request: OtpRequest): ApiResponse<OtpVerifiedData>

    @POST("api/v1/flow/send-email-otp")
    suspend fun sendEmailOtp(): ApiResponse<OtpSentData>

    @POST("api/v1/flow/submit-email-otp")
    suspend fun submitEmailOtp(@Body request: OtpRequest): ApiResponse<OtpVerifiedData>

    /**
     * Sent as multipart form data; the caller builds the part with its own name and media type.
     */
    @Multipart
    @POST("api/v1/flow/upload-asset")
    suspend fun uploadAsset(@Part file: MultipartBody.Part): ApiResponse<AssetData>

    /**
     * Gson writes the map as a JSON object whose keys are the map keys.
     */
    @POST("api/v1/flow/draw-on-pdf")
    suspend fun drawOnPdf(@Body fields: Map<String, DrawField>): ApiResponse<DrawSuccess>

    @POST("api/v1/flow/start-esign")
    suspend fun startESign(@Body request: StartESignRequest): ApiResponse<ESignXmlData>

    /**
     * Returns the raw Response, so a non-2xx status does not throw and the body skips Gson. The
     * XML is sent URL-encoded as the msg form field.
     */
    @FormUrlEncoded
    @POST("api/v1/flow/nsdl-response")
    suspend fun submitNsdlResponse(@Field("msg") responseXml: String): Response<ResponseBody>

    @POST("api/v1/flow/suresign-consent")
    suspend fun suresignConsent(): ApiResponse<SuresignConsentData>

    @GET("api/v1/flow/download-pdf")
    suspend fun downloadPdf(): ApiResponse<PdfUrlData>

    @POST("api/v1/flow/verify-location")
    suspend fun verifyLocation(@Body request: LocationVerifyRequest): ApiResponse<LocationVerifyData>
}
