/*
 * The ways a signature can be captured, in the order the tab row shows them.
 */
package io.lorlavex.suresign.ui.compose

internal enum class SignatureTab { DRAW, TYPE, UPLOAD, CAMERA }
