/*
 * Connects the elements destination to the navigation graph. The class holds the input elements,
 * the view model, the controller and shared state objects. Each composition reads the current
 * index, PDF URL and UI state into plain values for ElementsScreen. Back presses raise the exit
 * confirmation, field taps navigate to the signature destination, and submit calls the view model.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import io.lorlavex.suresign.data.models.Element
import io.lorlavex.suresign.ui.viewmodels.ESignUiState
import io.lorlavex.suresign.ui.viewmodels.ESignViewModel

internal class ElementsRoute(
    private val runtimeInputElements: List<Element>,
    private val viewModel: ESignViewModel,
    private val showExitConfirm: MutableState<Boolean>,
    private val currentIndex: State<Int>,
    private val pdfUrl: State<String?>,
    private val uiState: State<ESignUiState>,
    private val navController: NavHostController,
) {
    @Composable
    fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // These delegated reads subscribe this composable, so any change to the index, URL or UI
        // state recomposes ElementsScreen.
        val currentIdx by currentIndex
        val pdfUrlValue by pdfUrl
        val uiStateValue by uiState
        // Only onBack is remembered. The signature and submit callbacks below are built anew on
        // every recomposition.
        val onBack = remember(showExitConfirm) {
            ElementsRequestExit(showExitConfirm)
        }
        ElementsScreen(
            runtimeInputElements = runtimeInputElements,
            currentIdx = currentIdx,
            pdfUrl = pdfUrlValue,
            uiState = uiStateValue,
            viewModel = viewModel,
            onBack = onBack,
            onNavigateToSignature = ElementsNavigateToSignature(navController),
            onSubmit = ElementsSubmit(viewModel),
        )
    }
}
