/*
 * Each call returns a new, separate Compose state that starts at null, so separate callers never
 * share a value.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PendingImageFieldIdInitializer : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> = mutableStateOf(null)
}
