/*
 * Renders the OTP screen for either SMS or email verification. It chooses the channel from the
 * route's "type" argument and sends resend and submit actions to the matching view model calls.
 * Contact details come from the shared session state, and back presses go through requestExit with
 * the shared exit-confirm flag.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import io.lorlavex.suresign.data.models.SessionData
import io.lorlavex.suresign.ui.viewmodels.ESignUiState
import io.lorlavex.suresign.ui.viewmodels.ESignViewModel

internal class ESignFlowAppOtpRoute(
    private val showExitConfirm: MutableState<Boolean>,
    private val session: State<SessionData?>,
    private val uiState: State<ESignUiState>,
    private val viewModel: ESignViewModel,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // When the entry has no arguments, fromRoute receives null and SMS is used.
        val type = ESignOtpType.fromRoute(entry.arguments?.getString("type"))
        // With countryCode 1 and mobile 5550100 the phone reads "+1 5550100". A null session gives
        // an empty phone and an empty email.
        OtpScreen(
            type = type,
            phone = session.value?.let { "+${it.countryCode} ${it.mobile}" }.orEmpty(),
            email = session.value?.email.orEmpty(),
            uiState = uiState.value,
            // Kept stable across recompositions while the exit-confirm state is unchanged
            onBack = remember(showExitConfirm) { { requestExit(showExitConfirm) } },
            onResend = {
                when (type) {
                    ESignOtpType.SMS -> viewModel.sendSmsOtp()
                    ESignOtpType.EMAIL -> viewModel.sendEmailOtp()
                }
            },
            onSubmit = { code ->
                when (type) {
                    ESignOtpType.SMS -> viewModel.submitSmsOtp(code)
                    ESignOtpType.EMAIL -> viewModel.submitEmailOtp(code)
                }
            },
        )
    }
}
