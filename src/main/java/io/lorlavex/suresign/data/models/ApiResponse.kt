package io.lorlavex.suresign.data.models

import com.google.gson.annotations.SerializedName

/**
 * Generic envelope around an API response payload.
 */
data class ApiResponse<T>(
    @SerializedName("data")
    val data: T?,

    @SerializedName("status_code")
    val statusCode: Int,

    @SerializedName("message")
    val message: String?,

    @SerializedName("message_code")
    val messageCode: String?,

    @SerializedName("success")
    val success: Boolean,

    @SerializedName("errors")
    val errors: Any?
)
