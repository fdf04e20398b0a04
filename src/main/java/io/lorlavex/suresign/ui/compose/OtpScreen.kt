/*
 * The OTP step for SMS or email: it says where the code went, asks for the first code once when it
 * opens, offers re-sending, and passes the typed code to submit. Submit is off while a request runs
 * or the field is empty.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import io.lorlavex.suresign.R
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
    // Keyed on the type, so each channel asks for its own first code and starts with an empty field.
    LaunchedEffect(type) { onResend() }
    var code by rememberSaveable(type) { mutableStateOf("") }
    val loading = uiState is ESignUiState.Loading
    val isSms = type == ESignOtpType.SMS

    ESignStepScaffold(
        title = stringResource(if (isSms) R.string.esign_otp_title_sms else R.string.esign_otp_title_email),
        onBack = onBack,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text(stringResource(R.string.esign_otp_sent_to, if (isSms) phone else email))
            if (loading) InlineLoadingBar()
            OutlinedTextField(
                value = code,
                onValueChange = { code = it },
                label = { Text(stringResource(R.string.esign_otp_code_label)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                modifier = Modifier.fillMaxWidth(),
            )
            Button(
                onClick = { onSubmit(code) },
                enabled = !loading && code.isNotEmpty(),
                shape = ESignButtonShape,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(stringResource(R.string.esign_otp_submit))
            }
            TextButton(
                onClick = onResend,
                enabled = !loading,
                modifier = Modifier.align(Alignment.CenterHorizontally),
            ) {
                Text(stringResource(R.string.esign_otp_resend))
            }
        }
    }
}
