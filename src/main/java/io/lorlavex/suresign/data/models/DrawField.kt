/*
 * Gson-mapped pair of a type string and an arbitrary value.
 */
package io.lorlavex.suresign.data.models

import com.google.gson.annotations.SerializedName

data class DrawField(
    @SerializedName("type")
    val type: String,

    @SerializedName("value")
    val value: Any
)
