/*
 * Back-press handler for the elements screen: each call passes the shared exit-confirmation state
 * to requestExit.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.runtime.MutableState

internal class ElementsRequestExit(private val showExitConfirm: MutableState<Boolean>) :
    Function0<Unit> {
    override fun invoke() {
        requestExit(showExitConfirm)
    }
}
