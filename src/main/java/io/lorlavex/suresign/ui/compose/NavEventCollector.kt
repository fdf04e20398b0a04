/*
 * Turns each navigation event from the e-sign flow into either a move in the NavHostController or
 * a call to one of the constructor callbacks, so it can be passed straight to a flow's collect.
 * The elements, auth selection, redirect and pending retry events replace the whole back stack
 * with their screen. The OTP and location events push their screen on top, so back returns to the
 * previous step. The ToEMudhraAAR, Finished and FatalError events leave the back stack alone and
 * hand off to onLaunchEMudhraAAR, onSuccess and onFailure.
 */
package io.lorlavex.suresign.ui.compose

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import io.lorlavex.suresign.data.models.ESignError
import io.lorlavex.suresign.data.models.ESignResult
import io.lorlavex.suresign.ui.viewmodels.ESignNavEvent
import kotlinx.coroutines.flow.FlowCollector

internal class NavEventCollector(
    private val navController: NavHostController,
    private val onLaunchEMudhraAAR: (txnRef: String) -> Unit,
    private val onSuccess: (ESignResult) -> Unit,
    private val onFailure: (ESignError) -> Unit
) : FlowCollector<ESignNavEvent> {

    /**
     * Called once per emitted value, and each branch either navigates or invokes exactly one
     * callback.
     */
    override suspend fun emit(event: ESignNavEvent) {
        when (event) {

            is ESignNavEvent.ToElementsCollection ->
                navController.navigate(ESignRoute.Elements.route) {
                    // Popping up to and including the start destination leaves nothing beneath the
                    // new screen, so back cannot return to earlier steps.
                    popUpTo(navController.graph.findStartDestination().id) { inclusive = true }
                    // If the same event arrives twice, this avoids stacking a second copy of a
                    // screen that is already on top.
                    launchSingleTop = true
                }

            is ESignNavEvent.ToAuthSelection ->
                navController.navigate(ESignRoute.AuthSelection.route) {
                    // popUpTo the start destination inclusively
                    popUpTo(navController.graph.findStartDestination().id) { inclusive = true }
                    launchSingleTop = true
                }

            is ESignNavEvent.ToEMudhraAAR ->
                onLaunchEMudhraAAR(event.txnRef)

            is ESignNavEvent.ToRedirectScreen ->
                navController.navigate(ESignRoute.Redirect.route) {
                    popUpTo(navController.graph.findStartDestination().id) { inclusive = true }
                    launchSingleTop = true
                }

            is ESignNavEvent.ToSmsOtp ->
                navController.navigate(ESignRoute.Otp.create(ESignOtpType.SMS)) {
                    // There is no popUpTo here, so the OTP screen stacks above the current one;
                    // Otp.create puts the SMS or EMAIL type into the route.
                    launchSingleTop = true
                }

            is ESignNavEvent.ToEmailOtp ->
                navController.navigate(ESignRoute.Otp.create(ESignOtpType.EMAIL)) {
                    launchSingleTop = true
                }

            is ESignNavEvent.ToLocationVerification ->
                navController.navigate(ESignRoute.LocationVerification.route) {
                    launchSingleTop = true
                }

            is ESignNavEvent.ToPendingRetry ->
                navController.navigate(ESignRoute.PendingRetry.route) {
                    popUpTo(navController.graph.findStartDestination().id) { inclusive = true }
                    launchSingleTop = true
                }

            is ESignNavEvent.Finished -> onSuccess(
                ESignResult(
                    status = event.status,
                    clientId = event.clientId,
                    signerId = event.signerId
                )
            )

            is ESignNavEvent.FatalError -> onFailure(event.error)
        }
    }
}
