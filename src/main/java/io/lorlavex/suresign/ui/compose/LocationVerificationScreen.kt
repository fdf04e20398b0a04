/*
 * The location step. When the session needs device coordinates it asks for the location
 * permission, gets one fix from LocationManager and sends its coordinates; a mocked fix, none or a
 * refused permission shows an error and sends nothing. When the source is the network address it
 * sends no coordinates. It starts once when it opens, offers a retry, shows progress while the
 * check runs and a verified state once the backend accepted the location (the flow then proceeds).
 */
package io.lorlavex.suresign.ui.compose

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.lorlavex.suresign.R
import io.lorlavex.suresign.ui.viewmodels.ESignUiState
import kotlinx.coroutines.launch

@Composable
internal fun LocationVerificationScreen(
    uiState: ESignUiState,
    sessionDeviceReady: Boolean,
    deviceLocationReady: Boolean,
    onBack: () -> Unit,
    onVerify: (Double?, Double?) -> Unit,
    onCancel: () -> Unit,
) {
    val context = LocalContext.current
    // Leaving the screen cancels this scope, and with it a pending fix and its location updates.
    val scope = rememberCoroutineScope()
    var locating by remember { mutableStateOf(false) }
    var failed by remember { mutableStateOf(false) }

    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { grants ->
        if (grants.values.none { it }) {
            failed = true
            return@rememberLauncherForActivityResult
        }
        locating = true
        scope.launch {
            val fix = context.getSystemService(LocationManager::class.java)?.awaitLocationFix()
            locating = false
            if (fix == null) failed = true else onVerify(fix.latitude, fix.longitude)
        }
    }
    val verify = {
        failed = false
        if (sessionDeviceReady) {
            permissionLauncher.launch(
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            )
        } else {
            onVerify(null, null)
        }
    }
    LaunchedEffect(Unit) { verify() }

    val busy = locating || uiState is ESignUiState.Loading
    ESignStepScaffold(title = stringResource(R.string.esign_location_title), onBack = onBack) {
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text(
                stringResource(
                    if (sessionDeviceReady) R.string.esign_location_message_device
                    else R.string.esign_location_message_ip,
                ),
            )
            when {
                deviceLocationReady -> Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Icon(Icons.Filled.CheckCircle, contentDescription = null, tint = MaterialTheme.colorScheme.secondary)
                    Text(stringResource(R.string.esign_location_verified))
                }
                busy -> {
                    InlineLoadingBar()
                    Text(stringResource(R.string.esign_location_verifying))
                }
                else -> {
                    if (failed) {
                        Text(stringResource(R.string.esign_location_error), color = MaterialTheme.colorScheme.error)
                    }
                    Button(onClick = verify, shape = ESignButtonShape, modifier = Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.esign_location_verify))
                    }
                    TextButton(onClick = onCancel, modifier = Modifier.align(Alignment.CenterHorizontally)) {
                        Text(stringResource(R.string.esign_action_cancel))
                    }
                }
            }
        }
    }
}

/** True when the fix came from a mock provider: Location.isMock from API 31, isFromMockProvider below. */
internal fun Location.isMocked(): Boolean =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        isMock
    } else {
        @Suppress("DEPRECATION")
        isFromMockProvider
    }
