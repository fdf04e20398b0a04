/*
 * Reply to verify-location; Gson reads the JSON key success.
 */
package io.lorlavex.suresign.data.network

data class LocationVerifyData(
    val success: Boolean,
)
