/*
 * Connects the auth selection destination to the navigation graph. Each composition reads the
 * nullable session data and the UI state and shows AuthSelectionScreen with them. A back press
 * raises the shared exit confirmation, and a chosen type goes to the view model.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import io.lorlavex.suresign.data.models.SessionData
import io.lorlavex.suresign.ui.viewmodels.ESignUiState
import io.lorlavex.suresign.ui.viewmodels.ESignViewModel

internal class AuthRoute(
    private val showExitConfirm: MutableState<Boolean>,
    private val viewModel: ESignViewModel,
    private val session: State<SessionData?>,
    private val uiState: State<ESignUiState>,
) {
    @Composable
    fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val sessionDataValue by session
        val uiStateValue by uiState
        // Keyed on showExitConfirm, so one AuthRequestExit instance survives recompositions while
        // the flag holder stays the same.
        val onBack = remember(showExitConfirm) {
            AuthRequestExit(showExitConfirm)
        }
        AuthSelectionScreen(
            sessionData = sessionDataValue,
            uiState = uiStateValue,
            onBack = onBack,
            onSelectType = AuthSelectType(viewModel),
        )
    }
}
