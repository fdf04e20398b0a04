/*
 * Back callback for the signature screen: it pops the top entry off the held controller's back
 * stack.
 */
package io.lorlavex.suresign.ui.compose

import androidx.navigation.NavHostController

internal class SignatureBack(private val navController: NavHostController) : Function0<Unit> {
    override fun invoke() {
        navController.popBackStack()
    }
}
