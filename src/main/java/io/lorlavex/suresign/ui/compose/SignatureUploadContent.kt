/*
 * The upload tab: a button that opens the gallery picker and, once an image was picked, that
 * image. The picked file itself is made and checked by the screen's gallery launcher, so this
 * panel reports no error itself. signaturePreviewBitmap, shared with the camera tab, decodes a
 * picked or captured file scaled down for showing.
 */
package io.lorlavex.suresign.ui.compose

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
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
        SignaturePreviewImage(pickedFilePath)
    }
}

/** The image at [path], if there is one that decodes. */
@Composable
internal fun SignaturePreviewImage(path: String?) {
    val bitmap = remember(path) { path?.let(::signaturePreviewBitmap) } ?: return
    Image(
        bitmap = bitmap.asImageBitmap(),
        contentDescription = stringResource(R.string.esign_sig_preview),
        contentScale = ContentScale.Fit,
        modifier = Modifier.fillMaxWidth().heightIn(max = 240.dp),
    )
}

// Camera photos are large: decode at a power-of-two reduction with the longer side near 1024 px.
private fun signaturePreviewBitmap(path: String): Bitmap? {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(path, bounds)
    var sample = 1
    while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= 1024) sample *= 2
    return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
}
