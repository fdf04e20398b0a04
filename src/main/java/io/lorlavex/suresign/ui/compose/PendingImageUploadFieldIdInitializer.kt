/*
 * Each invocation builds a new observable Compose state with a null starting value, so callers
 * never share one instance.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PendingImageUploadFieldIdInitializer : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> = mutableStateOf(null)
}
