/*
 * Carries a PDF URL, which Gson maps from the JSON key "url".
 */
package io.lorlavex.suresign.data.network

import com.google.gson.annotations.SerializedName

internal data class PdfUrlData(
    @SerializedName("url")
    val url: String,
)
