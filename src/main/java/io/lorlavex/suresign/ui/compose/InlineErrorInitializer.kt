/*
 * Each call returns a new, independent inline-error holder, starting null, meaning no error.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object InlineErrorInitializer : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> = mutableStateOf(null)
}
