/*
 * Implements the function type, so it can serve as a no-argument factory, and each call returns a
 * new state.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Creates the initial, hidden exit-confirmation state. */
internal data object ShowExitConfirmInitializer : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
