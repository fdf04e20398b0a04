/*
 * Requests exit by setting the shared exit-confirmation state to true.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.runtime.MutableState

internal fun requestExit(showExitConfirm: MutableState<Boolean>) {
    showExitConfirm.value = true
}
