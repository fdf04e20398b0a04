/*
 * Holds a single success flag returned for a consent response.
 */
package io.lorlavex.suresign.data.network

internal data class SuresignConsentData(
    val success: Boolean,
)
