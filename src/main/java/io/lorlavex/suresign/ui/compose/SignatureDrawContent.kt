/*
 * The draw tab: the screen's one SignatureView inside an outlined pad, and a Clear button that
 * wipes it. The drawing is checked and confirmed by the screen's upload button
 * (canUploadSignature), so this panel reports neither an error nor a success itself.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.lorlavex.suresign.R
import io.lorlavex.suresign.ui.views.SignatureView

@Suppress("UNUSED_PARAMETER")
@Composable
internal fun SignatureDrawContent(signatureView: SignatureView, onError: (String) -> Unit, onSuccess: () -> Unit) {
    val clear = remember(signatureView) { ClearSignatureAction(signatureView) }
    val padShape = RoundedCornerShape(12.dp)
    Column(modifier = Modifier.fillMaxSize()) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .clip(padShape)
                .border(1.dp, MaterialTheme.colorScheme.outline, padShape),
        ) {
            SignatureViewContent(signatureView).invoke()
        }
        TextButton(onClick = clear, modifier = Modifier.align(Alignment.End)) {
            Text(stringResource(R.string.esign_sig_clear))
        }
    }
}
