/*
 * Connects the signature destination to the navigation graph. It recovers the field id from the
 * back-stack entry's arguments and shows SignatureScreen for that field. Back and close both pop
 * the back stack.
 */
package io.lorlavex.suresign.ui.compose

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import io.lorlavex.suresign.ui.viewmodels.ESignViewModel

internal class SignatureRoute(
    private val viewModel: ESignViewModel,
    private val navController: NavHostController,
) {
    @Composable
    fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // A missing bundle or missing fieldId argument gives an empty string. The result is then
        // percent-decoded with Uri.decode, so an encoded id such as "a%20b" reaches the screen as
        // "a b".
        val fieldId = entry.arguments?.getString("fieldId").orEmpty().let { Uri.decode(it) }
        SignatureScreen(
            fieldId = fieldId,
            viewModel = viewModel,
            onBack = SignatureBack(navController),
            onClose = SignatureClose(navController),
        )
    }
}
