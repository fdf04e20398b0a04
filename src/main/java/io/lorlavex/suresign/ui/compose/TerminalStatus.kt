/*
 * The final outcome a redirect status string maps to.
 */
package io.lorlavex.suresign.ui.compose

internal enum class TerminalStatus { SUCCESS, FAILED, CANCELLED, UNKNOWN }
