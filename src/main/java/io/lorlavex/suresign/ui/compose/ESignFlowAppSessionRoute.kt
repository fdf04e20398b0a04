/*
 * Renders the session-check screen as a navigation destination and wires its open and retry
 * actions to the view model.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import io.lorlavex.suresign.ui.viewmodels.ESignUiState
import io.lorlavex.suresign.ui.viewmodels.ESignViewModel

internal class ESignFlowAppSessionRoute(
    private val viewModel: ESignViewModel,
    private val uiState: State<ESignUiState>,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Reading uiState.value during composition subscribes this destination to the state, so it
        // recomposes whenever that state changes.
        SessionScreen(
            uiState = uiState.value,
            onOpenSession = viewModel::checkSession,
            onRetry = viewModel::retryCheckSession,
        )
    }
}
