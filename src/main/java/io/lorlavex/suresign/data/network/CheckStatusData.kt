/*
 * Reply to check-status; redirectUrl is nullable, so callers must handle a reply without one.
 */
package io.lorlavex.suresign.data.network

import com.google.gson.annotations.SerializedName

data class CheckStatusData(
    @SerializedName("client_id")
    val clientId: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("redirect_url")
    val redirectUrl: String?,
)
