/*
 * Callback that takes a field id, builds the Signature route for it with
 * ESignRoute.Signature.create, and navigates there on the held controller.
 */
package io.lorlavex.suresign.ui.compose

import androidx.navigation.NavHostController

internal class ElementsNavigateToSignature(private val navController: NavHostController) :
    Function1<String, Unit> {
    override fun invoke(fieldId: String) {
        navController.navigate(ESignRoute.Signature.create(fieldId))
    }
}
