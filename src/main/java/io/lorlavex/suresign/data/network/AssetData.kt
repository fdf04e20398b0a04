/*
 * Gson fills asset_id from the JSON key of the same name.
 */
package io.lorlavex.suresign.data.network

data class AssetData(
    val asset_id: String,
)
