/*
 * Back-press handler for the auth selection screen: each call passes the shared exit-confirmation
 * state to requestExit.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.runtime.MutableState

internal class AuthRequestExit(private val showExitConfirm: MutableState<Boolean>) :
    Function0<Unit> {
    override fun invoke() {
        requestExit(showExitConfirm)
    }
}
