/*
 * The camera tab: a button that has the camera app take a photo into a new esign_ file in the
 * cache (shared through the SDK's FileProvider), then shows that photo and hands its path to
 * onPreviewReady. A capture file that cannot be made is reported through onError; a cancelled
 * capture changes nothing.
 */
package io.lorlavex.suresign.ui.compose

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.lorlavex.suresign.R
import io.lorlavex.suresign.utils.FileUtils

@Composable
internal fun SignatureCameraContent(onError: (String) -> Unit, onPreviewReady: (String) -> Unit) {
    val context = LocalContext.current
    // The file the camera app is writing to, kept across a re-creation while that app is open.
    var pendingPath by rememberSaveable { mutableStateOf<String?>(null) }
    var photoPath by rememberSaveable { mutableStateOf<String?>(null) }
    val takePicture = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        val path = pendingPath
        if (saved && path != null) {
            photoPath = path
            onPreviewReady(path)
        }
    }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        OutlinedButton(
            onClick = {
                val capture = FileUtils.createImageCaptureFile(context)
                if (capture == null) {
                    onError(context.getString(R.string.esign_error_camera))
                } else {
                    pendingPath = capture.first.absolutePath
                    takePicture.launch(capture.second)
                }
            },
            shape = ESignButtonShape,
        ) {
            Text(stringResource(R.string.esign_action_take_photo))
        }
        FilePreview(photoPath)
    }
}
