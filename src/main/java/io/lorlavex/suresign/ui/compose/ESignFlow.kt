/*
 * Hosts the whole eSign flow as one Compose navigation graph driven by an ESignViewModel. LiveData
 * from the ViewModel is turned into Compose state and handed down to each screen. A one-shot
 * navEvent stream moves the NavController between routes and passes final results to the host
 * callbacks. A toastEvent stream feeds a snackbar drawn over the graph. The exit-confirmation flag
 * is held here, passed to most screens, and acted on by a dialog that ends the flow through
 * onCancel.
 */
package io.lorlavex.suresign.ui.compose

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

import io.lorlavex.suresign.data.models.ESignError
import io.lorlavex.suresign.data.models.ESignResult
import io.lorlavex.suresign.ui.viewmodels.ESignUiState
import io.lorlavex.suresign.ui.viewmodels.ESignViewModel
import kotlinx.coroutines.flow.collectLatest

/**
 * Root composable for the entire eSign flow.
 * Sets up NavHost with all screens and consumes navigation / toast events from the ViewModel.
 */
@Composable
fun ESignFlowApp(
    viewModel: ESignViewModel,
    onCancel: () -> Unit,
    onSuccess: (ESignResult) -> Unit,
    onFailure: (ESignError) -> Unit,
    onLaunchEMudhraAAR: (txnRef: String) -> Unit
) {
    // One controller, remembered across recompositions, is used by the event collector and the
    // NavHost, and is passed to the elements and signature routes so they can navigate directly.
    val navController = rememberNavController()
    // Remembered so the snackbar queue survives recomposition; the toast collector below is keyed
    // on this instance.
    val snackbarHostState = remember { SnackbarHostState() }

    // ── Observe ViewModel state ──
    val session = viewModel.session.observeAsState()
    // Idle is the default so every screen has a state to render before the LiveData first emits.
    val uiState = viewModel.uiState.observeAsState(ESignUiState.Idle)

    // Starts at 0, the first entry of runtimeElements, until the ViewModel posts an index.
    val currentIndex = viewModel.currentElementIndex.observeAsState(0)
    val redirectResult = viewModel.redirectResult.observeAsState()
    val pdfUrl = viewModel.pdfUrl.observeAsState()
    val locationVerificationReady = viewModel.locationVerificationReady.observeAsState(false)

    // rememberSaveable keeps the dialog open across configuration changes; the dialog callbacks at
    // the bottom set it back to false.
    val showExitConfirm = rememberSaveable(init = ShowExitConfirmInitializer)

    // ── Consume navigation events ──
    LaunchedEffect(viewModel, navController) {
        // collect suspends for as long as this composition lives. The effect restarts, and
        // collection starts again, if the viewModel or navController instance changes.
        viewModel.navEvent.collect(
            NavEventCollector(navController, onLaunchEMudhraAAR, onSuccess, onFailure)
        )
    }

    // ── Consume toast events ──
    LaunchedEffect(viewModel, snackbarHostState) {
        // collectLatest stops waiting on the shown snackbar when a newer message arrives, so the
        // newer one replaces it instead of queuing behind it.
        viewModel.toastEvent.collectLatest(SnackbarMessageCollector(snackbarHostState)::emit)
    }

    // ── Proceed once the backend accepted the location ──
    LaunchedEffect(locationVerificationReady.value) {
        if (locationVerificationReady.value) ESignFlowAppProceedAfterLocation(viewModel).invoke()
    }

    // ── Back press handler ──
    BackHandler(enabled = false, onBack = ESignFlowAppRequestExit(showExitConfirm))

    // The Box lets the snackbar overlay whichever screen the NavHost is showing.
    Box(modifier = Modifier.fillMaxSize()) {

        // Forward navigation slides the new screen in from the right while the old one leaves to
        // the left, and a pop does the reverse.
        NavHost(
            navController = navController,
            startDestination = ESignRoute.Session.route,
            enterTransition = EnterSlideAndFade(),
            exitTransition = ESignFlowAppExitTransition(),
            popEnterTransition = ESignFlowAppEnterTransition(),
            popExitTransition = ESignFlowAppPopExitTransition(),
        ) {
            // ── Session / loading screen ──
            // The route classes are called, not handed over: the Compose compiler gives a class's
            // @Composable invoke its own form, which NavHost's lambda type would not reach.
            composable(ESignRoute.Session.route) {
                ESignFlowAppSessionRoute(viewModel, uiState).invoke(this, it)
            }

            composable(ESignRoute.Otp.route) {
                ESignFlowAppOtpRoute(showExitConfirm, session, uiState, viewModel).invoke(this, it)
            }

            // locationVerificationReady defaults to false, so this screen starts in its not-ready
            // state until the ViewModel posts true.
            composable(ESignRoute.LocationVerification.route) {
                LocationVerificationRoute(
                    showExitConfirm, viewModel, uiState, session, locationVerificationReady,
                ).invoke(this, it)
            }

            // ── Element input screens ──
            composable(ESignRoute.Elements.route) {
                // This route stays on screen while the ViewModel advances currentIndex. Only
                // elements flagged requiresRuntimeInput go to the elements screen.
                val runtimeElements = session.value?.elements.orEmpty().filter { e -> e.requiresRuntimeInput }
                ElementsRoute(
                    runtimeElements, viewModel, showExitConfirm, currentIndex, pdfUrl, uiState, navController,
                ).invoke(this, it)
            }

            // ── Signature screen ──
            composable(ESignRoute.Signature.route) {
                SignatureRoute(viewModel, navController).invoke(this, it)
            }

            // ── Auth selection ──
            composable(ESignRoute.AuthSelection.route) {
                AuthRoute(showExitConfirm, viewModel, session, uiState).invoke(this, it)
            }

            // ── PENDING retry screen ──
            composable(ESignRoute.PendingRetry.route) {
                PendingRetryContent(viewModel, session, uiState, showExitConfirm)
            }

            // ── Redirect wait screen ──
            composable(ESignRoute.Redirect.route) {
                // Reports the outcome itself from redirectResult, which stays null until the
                // ViewModel posts one.
                RedirectContent(redirectResult, onSuccess, onCancel, onFailure)
            }
        }

        // ── Snackbar host ──
        ESignSnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .imePadding()
                .padding(horizontal = 16.dp, vertical = 16.dp)
        )
    }

    // ── Exit confirmation dialog ──
    if (showExitConfirm.value) {
        // onConfirm clears the flag before calling onCancel, so the dialog does not remain if the
        // host keeps this composition alive.
        ExitConfirmationDialog(
            onDismiss = { showExitConfirm.value = false },
            onConfirm = {
                showExitConfirm.value = false
                onCancel()
            }
        )
    }
}

/**
 * Trims and lowercases before matching, so " Completed " maps to SUCCESS and the misspelling
 * "sucess" is accepted too. Both cancel spellings map to CANCELLED, and any other text maps to
 * UNKNOWN.
 */
internal fun String.toTerminalStatus(): TerminalStatus = when (trim().lowercase()) {
    "success", "sucess", "completed" -> TerminalStatus.SUCCESS
    "failure", "failed", "rejected", "error" -> TerminalStatus.FAILED
    "cancelled", "canceled" -> TerminalStatus.CANCELLED
    else -> TerminalStatus.UNKNOWN
}
