// PLACEHOLDER: replaced by the real screen.
package io.lorlavex.suresign.ui.compose

import androidx.compose.runtime.Composable
import io.lorlavex.suresign.ui.viewmodels.ESignUiState

@Composable
internal fun OtpScreen(
    type: ESignOtpType,
    phone: String,
    email: String,
    uiState: ESignUiState,
    onBack: () -> Unit,
    onResend: () -> Unit,
    onSubmit: (String) -> Unit,
) {
}
