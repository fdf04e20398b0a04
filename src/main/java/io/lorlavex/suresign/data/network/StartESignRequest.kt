/*
 * Holds one integer auth_mode value used to start e-signing.
 */
package io.lorlavex.suresign.data.network

internal data class StartESignRequest(
    val auth_mode: Int,
)
