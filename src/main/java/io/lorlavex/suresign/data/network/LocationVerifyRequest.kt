/*
 * Both coordinates default to null, and the default Gson then leaves them out of the JSON body.
 */
package io.lorlavex.suresign.data.network

data class LocationVerifyRequest(
    val latitude: Double? = null,
    val longitude: Double? = null,
)
