/*
 * Each invocation returns a new, independent Compose state holding false, so every caller starts
 * with the flag off.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ShowImageUploadConfirmationInitializer : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
