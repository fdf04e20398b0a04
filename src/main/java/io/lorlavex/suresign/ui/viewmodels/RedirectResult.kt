/*
 * Immutable value holder for four redirect strings, with data-class equality and copy.
 */
package io.lorlavex.suresign.ui.viewmodels

data class RedirectResult(
    val redirectUrl: String,
    val status: String,
    val clientId: String,
    val signerId: String
)
