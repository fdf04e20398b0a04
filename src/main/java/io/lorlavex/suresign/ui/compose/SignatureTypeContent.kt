/*
 * The type tab: a text field for the signer's name and, below it, the name as it will be drawn,
 * in a cursive face.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.lorlavex.suresign.R

@Composable
internal fun SignatureTypeContent(typedSignature: String, onTypedSignatureChange: (String) -> Unit) {
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(24.dp)) {
        OutlinedTextField(
            value = typedSignature,
            onValueChange = onTypedSignatureChange,
            label = { Text(stringResource(R.string.esign_sig_type_label)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Text(text = typedSignature, fontFamily = FontFamily.Cursive, fontSize = 40.sp)
    }
}
