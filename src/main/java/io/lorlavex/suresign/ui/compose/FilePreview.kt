/*
 * Shows an image file (a picked picture, a photo or a signature) scaled down, decoded off the
 * main thread.
 */
package io.lorlavex.suresign.ui.compose

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.lorlavex.suresign.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Previews are decoded down to about this width in pixels. */
private const val PREVIEW_MAX_PX = 1024

/** An image file (a picked picture or a signature), decoded off the main thread. */
@Composable
internal fun FilePreview(path: String?) {
    val image by produceState<ImageBitmap?>(null, path) {
        value = path?.let { withContext(Dispatchers.IO) { decodePreview(it) } }
    }
    image?.let {
        Image(it, stringResource(R.string.esign_field_preview), Modifier.fillMaxWidth().heightIn(max = 160.dp))
    }
}

private fun decodePreview(path: String): ImageBitmap? {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(path, bounds)
    var sampleSize = 1
    while (bounds.outWidth / (sampleSize * 2) >= PREVIEW_MAX_PX) sampleSize *= 2
    return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sampleSize })?.asImageBitmap()
}
