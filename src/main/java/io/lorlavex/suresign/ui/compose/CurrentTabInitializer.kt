/*
 * Each call returns a new, independent tab-selection holder that starts on DRAW.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object CurrentTabInitializer : () -> MutableState<SignatureTab> {
    override fun invoke(): MutableState<SignatureTab> = mutableStateOf(SignatureTab.DRAW)
}
