/*
 * Each call returns a new, independent picked-file-path holder that starts null, with nothing
 * picked.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PickedFilePathInitializer : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> = mutableStateOf(null)
}
