/*
 * The upload tab: a button that opens the gallery picker and, once an image was picked, that
 * image. The picked file itself is made and checked by the screen's gallery launcher, so this
 * panel reports no error itself.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.lorlavex.suresign.R

@Suppress("UNUSED_PARAMETER")
@Composable
internal fun SignatureUploadContent(pickedFilePath: String?, onError: (String) -> Unit, onPick: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        OutlinedButton(onClick = onPick, shape = ESignButtonShape) {
            Text(stringResource(R.string.esign_sig_pick))
        }
        FilePreview(pickedFilePath)
    }
}
