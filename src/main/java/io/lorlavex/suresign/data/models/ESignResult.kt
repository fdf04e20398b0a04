package io.lorlavex.suresign.data.models

/**
 * The outcome of a successful eSigning pass.
 */
data class ESignResult(
    val status: String,
    val clientId: String,
    val signerId: String
)
