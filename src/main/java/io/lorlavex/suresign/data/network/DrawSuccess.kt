/*
 * Reply to draw-on-pdf; Gson reads the JSON key success directly.
 */
package io.lorlavex.suresign.data.network

data class DrawSuccess(
    val success: Boolean,
)
