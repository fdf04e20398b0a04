/*
 * Close callback for the signature screen: like the back callback, it pops the top back-stack
 * entry.
 */
package io.lorlavex.suresign.ui.compose

import androidx.navigation.NavHostController

internal class SignatureClose(private val navController: NavHostController) : Function0<Unit> {
    override fun invoke() {
        navController.popBackStack()
    }
}
