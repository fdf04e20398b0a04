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
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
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
    onLaunchEMudhraAAR: (redirectUrl: String) -> Unit
) {
    // One controller, remembered across recompositions, is used by the event collector and the
    // NavHost, and is passed to ElementsScreen and SignatureScreen so they can navigate directly.
    val navController = rememberNavController()
    // Remembered so the snackbar queue survives recomposition; the toast collector below is keyed
    // on this instance.
    val snackbarHostState = remember { SnackbarHostState() }

    // ── Observe ViewModel state ──
    val session by viewModel.session.observeAsState()
    // Idle is the default so every screen has a state to render before the LiveData first emits.
    val uiState by viewModel.uiState.observeAsState(ESignUiState.Idle)

    // Starts at 0, the first entry of runtimeElements, until the ViewModel posts an index.
    val currentIndex by viewModel.currentElementIndex.observeAsState(0)
    val redirectResult by viewModel.redirectResult.observeAsState()
    val pdfUrl by viewModel.pdfUrl.observeAsState()
    val locationVerificationReady by viewModel.locationVerificationReady.observeAsState(false)

    // A missing session gives an empty list, so the screens get no elements rather than a null.
    val elements = session?.elements ?: emptyList()
    // Only elements flagged requiresRuntimeInput go to ElementsScreen; for example, five session
    // elements with two flagged give a list of two, passed together with currentIndex.
    val runtimeElements = elements.filter { it.requiresRuntimeInput }

    // rememberSaveable keeps the dialog open across configuration changes; the dialog callbacks at
    // the bottom set it back to false.
    var showExitConfirm by rememberSaveable { mutableStateOf(false) }

    // ── Consume navigation events ──
    LaunchedEffect(viewModel, navController) {
        // collect suspends for as long as this composition lives. The effect restarts, and
        // collection starts again, if the viewModel or navController instance changes.
        viewModel.navEvent.collect { event ->
            when (event) {
                is NavEvent.NavigateToLocationVerification -> {
                    // launchSingleTop stops a repeated event from stacking a second copy of the
                    // same destination.
                    navController.navigate(ESignRoute.LocationVerification.route) {
                        launchSingleTop = true
                    }
                }
                is NavEvent.NavigateToElements -> {
                    navController.navigate(ESignRoute.Elements.route) {
                        launchSingleTop = true
                    }
                }
                is NavEvent.NavigateToElement -> {
                    // Already on ElementsScreen — just advanced index via ViewModel
                }
                is NavEvent.NavigateToSignature -> {
                    navController.navigate(ESignRoute.Signature.route) {
                        launchSingleTop = true
                    }
                }
                is NavEvent.NavigateToAuthSelection -> {
                    navController.navigate(ESignRoute.AuthSelection.route) {
                        launchSingleTop = true
                    }
                }
                is NavEvent.NavigateToRedirect -> {
                    navController.navigate(ESignRoute.Redirect.route) {
                        launchSingleTop = true
                    }
                }
                is NavEvent.LaunchEMudhraAAR -> {
                    // No route change here; the host receives the redirect URL and launches the
                    // external flow itself.
                    onLaunchEMudhraAAR(event.redirectUrl)
                }
                is NavEvent.Success -> {
                    // Popping up to Session inclusive clears the whole back stack, including the
                    // start destination, before a fresh Session is pushed. This leaves back
                    // navigation with no earlier step to return to; the host callback runs only
                    // after this.
                    navController.navigate(ESignRoute.Session.route) {
                        popUpTo(ESignRoute.Session.route) { inclusive = true }
                    }
                    onSuccess(event.result)
                }
                is NavEvent.Failed -> {
                    // Stay on current screen so the error card is visible.
                    onFailure(event.error)
                }
                is NavEvent.ShowError -> Unit
            }
        }
    }

    // ── Consume toast events ──
    LaunchedEffect(viewModel, snackbarHostState) {
        // showSnackbar suspends until the message is dismissed or times out, so toasts appear one
        // at a time, in arrival order, and collection waits in between.
        viewModel.toastEvent.collect { message ->
            snackbarHostState.showSnackbar(
                message = message,
                duration = SnackbarDuration.Long
            )
        }
    }

    // ── Back press handler ──
    BackHandler(enabled = false) { showExitConfirm = true }

    // The Box lets the snackbar overlay whichever screen the NavHost is showing.
    Box(modifier = Modifier.fillMaxSize()) {

        // Forward navigation slides the new screen in from the right while the old one leaves to
        // the left, and a pop does the reverse; each transition is a 500 ms fade combined with a
        // slide.
        NavHost(
            navController = navController,
            startDestination = ESignRoute.Session.route,
            enterTransition = {
                fadeIn(animationSpec = tween(500)) + slideInHorizontally(
                    initialOffsetX = { it },
                    animationSpec = tween(500)
                )
            },
            exitTransition = {
                fadeOut(animationSpec = tween(500)) + slideOutHorizontally(
                    targetOffsetX = { -it },
                    animationSpec = tween(500)
                )
            },
            popEnterTransition = {
                fadeIn(animationSpec = tween(500)) + slideInHorizontally(
                    initialOffsetX = { -it },
                    animationSpec = tween(500)
                )
            },
            popExitTransition = {
                fadeOut(animationSpec = tween(500)) + slideOutHorizontally(
                    targetOffsetX = { it },
                    animationSpec = tween(500)
                )
            }
        ) {
            // ── Session / loading screen ──
            composable(ESignRoute.Session.route) {
                // Start destination, and also the destination that NavEvent.Success resets to.
                SessionScreen(
                    viewModel = viewModel,
                    uiState = uiState
                )
            }

            // No navEvent branch above targets this route or PendingRetry.
            composable(ESignRoute.Otp.route) {
                OtpScreen(
                    showExitConfirm = showExitConfirm,
                    session = session,
                    uiState = uiState,
                    viewModel = viewModel
                )
            }

            // locationVerificationReady defaults to false, so this screen starts in its not-ready
            // state until the ViewModel posts true.
            composable(ESignRoute.LocationVerification.route) {
                LocationVerificationScreen(
                    showExitConfirm = showExitConfirm,
                    viewModel = viewModel,
                    uiState = uiState,
                    session = session,
                    locationVerificationReady = locationVerificationReady
                )
            }

            // ── Element input screens ──
            composable(ESignRoute.Elements.route) {
                // This route stays on screen while the ViewModel advances currentIndex, which is
                // why NavigateToElement has no navigation of its own.
                ElementsScreen(
                    runtimeElements = runtimeElements,
                    viewModel = viewModel,
                    showExitConfirm = showExitConfirm,
                    currentIndex = currentIndex,
                    pdfUrl = pdfUrl,
                    uiState = uiState,
                    navController = navController
                )
            }

            // ── Signature screen ──
            composable(ESignRoute.Signature.route) {
                // Receives only the ViewModel and controller; any state it needs comes from the
                // ViewModel itself.
                SignatureScreen(
                    viewModel = viewModel,
                    navController = navController
                )
            }

            // ── Auth selection ──
            composable(ESignRoute.AuthSelection.route) {
                AuthSelectionScreen(
                    showExitConfirm = showExitConfirm,
                    viewModel = viewModel,
                    session = session,
                    uiState = uiState
                )
            }

            // ── PENDING retry screen ──
            composable(ESignRoute.PendingRetry.route) {
                PendingRetryScreen(
                    showExitConfirm = showExitConfirm,
                    viewModel = viewModel,
                    session = session,
                    uiState = uiState
                )
            }

            // ── Redirect wait screen ──
            composable(ESignRoute.Redirect.route) {
                // This screen gets the host callbacks directly and reports the outcome itself from
                // redirectResult, which stays null until the ViewModel posts one.
                RedirectScreen(
                    onSuccess = onSuccess,
                    onCancel = onCancel,
                    onFailure = onFailure,
                    redirectResult = redirectResult
                )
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
    if (showExitConfirm) {
        // onConfirm clears the flag before calling onCancel, so the dialog does not remain if the
        // host keeps this composition alive.
        ExitConfirmationDialog(
            onDismiss = { showExitConfirm = false },
            onConfirm = {
                showExitConfirm = false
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
private fun String.toTerminalStatus(): TerminalStatus = when (trim().lowercase()) {
    "success", "sucess", "completed" -> TerminalStatus.SUCCESS
    "failure", "failed", "rejected", "error" -> TerminalStatus.FAILED
    "cancelled", "canceled" -> TerminalStatus.CANCELLED
    else -> TerminalStatus.UNKNOWN
}
