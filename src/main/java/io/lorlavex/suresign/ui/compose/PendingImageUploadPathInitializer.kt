/*
 * Each invoke creates an independent Compose state whose value starts at null, so no caller sees
 * another caller's value.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PendingImageUploadPathInitializer : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> = mutableStateOf(null)
}
