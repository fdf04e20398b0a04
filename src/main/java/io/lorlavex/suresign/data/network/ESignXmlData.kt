/*
 * Reply to start-esign. custUi is the only nullable field, and Gson reads every other key as a
 * non-null string.
 */
package io.lorlavex.suresign.data.network

import com.google.gson.annotations.SerializedName

data class ESignXmlData(
    @SerializedName("xml")
    val xml: String,
    @SerializedName("backend")
    val backend: String,
    @SerializedName("hash")
    val hash: String,
    @SerializedName("redirect_url")
    val redirectUrl: String,
    @SerializedName("txn_ref")
    val txnRef: String,
    @SerializedName("cust_ui")
    val custUi: String?,
)
