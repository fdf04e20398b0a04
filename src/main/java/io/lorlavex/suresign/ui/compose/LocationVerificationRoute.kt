/*
 * Connects the location-verification destination to the navigation graph. The class holds shared
 * state objects and the view model, and each composition reads them into plain values for
 * LocationVerificationScreen. A back press goes through LocationRequestExit, which hands the
 * shared exit-confirmation flag to requestExit. Verify goes to the view model, and cancel
 * raises the exit confirmation as back does.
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

internal class LocationVerificationRoute(
    private val showExitConfirm: MutableState<Boolean>,
    private val viewModel: ESignViewModel,
    private val uiState: State<ESignUiState>,
    private val session: State<SessionData?>,
    private val locationVerificationReady: State<Boolean>,
) {
    @Composable
    fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val state: ESignUiState by uiState
        // Without session data, device coordinates are treated as required.
        val sessionDeviceReady =
            session.value?.requiresDeviceCoordinatesForLocationVerification() ?: true
        // Reading this State through a delegate inside the composable subscribes the scope, so any
        // change to locationVerificationReady recomposes the screen with the new value.
        val deviceLocationReady by locationVerificationReady
        // remember is keyed on showExitConfirm, so the same LocationRequestExit is kept across
        // recompositions and only rebuilt if a different flag holder is passed in.
        val onBack = remember(showExitConfirm) {
            LocationRequestExit(showExitConfirm)
        }
        LocationVerificationScreen(
            uiState = state,
            sessionDeviceReady = sessionDeviceReady,
            deviceLocationReady = deviceLocationReady,
            onBack = onBack,
            onVerify = { latitude, longitude -> viewModel.verifyLocation(latitude, longitude) },
            onCancel = onBack,
        )
    }
}
