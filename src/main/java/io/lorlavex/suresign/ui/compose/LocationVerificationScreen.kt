// PLACEHOLDER: replaced by the real screen.
package io.lorlavex.suresign.ui.compose

import android.location.Location
import androidx.compose.runtime.Composable
import io.lorlavex.suresign.ui.viewmodels.ESignUiState

@Composable
internal fun LocationVerificationScreen(
    uiState: ESignUiState,
    sessionDeviceReady: Boolean,
    deviceLocationReady: Boolean,
    onBack: () -> Unit,
    onVerify: (Double?, Double?) -> Unit,
    onCancel: () -> Unit,
) {
}

internal fun Location.isMocked(): Boolean = false
