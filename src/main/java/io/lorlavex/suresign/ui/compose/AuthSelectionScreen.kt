/*
 * The Aadhaar eSign step that asks how the signer confirms their identity: one button per mode the
 * session allows (1 OTP, 2 fingerprint, 3 iris), passing the mode's number on; modes it does not
 * know are left out. While the start-esign call runs, a loading bar shows and the buttons are off.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.lorlavex.suresign.R
import io.lorlavex.suresign.data.models.SessionData
import io.lorlavex.suresign.ui.viewmodels.ESignUiState

/** Aadhaar eSign's auth modes and their labels. */
private val authModeLabels = mapOf(
    1 to R.string.esign_auth_mode_otp,
    2 to R.string.esign_auth_mode_fingerprint,
    3 to R.string.esign_auth_mode_iris,
)

@Composable
internal fun AuthSelectionScreen(
    sessionData: SessionData?,
    uiState: ESignUiState,
    onBack: () -> Unit,
    onSelectType: (Int) -> Unit,
) {
    val loading = uiState is ESignUiState.Loading
    ESignStepScaffold(title = stringResource(R.string.esign_auth_title), onBack = onBack) {
        Text(stringResource(R.string.esign_auth_message), style = MaterialTheme.typography.bodyLarge)
        Spacer(Modifier.height(16.dp))
        if (loading) InlineLoadingBar()
        sessionData?.allowedAuthMode.orEmpty().forEach { mode ->
            val label = authModeLabels[mode] ?: return@forEach
            OutlinedButton(
                onClick = { onSelectType(mode) },
                enabled = !loading,
                shape = ESignButtonShape,
                modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
            ) {
                Text(stringResource(label))
            }
        }
    }
}
