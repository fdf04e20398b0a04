/*
 * The SDK's Material 3 theme and the shared pieces every step screen draws with: the button shape,
 * the step scaffold with its top bar and back handling, the inline loading bar and a string lookup
 * that tolerates a missing resource.
 */
package io.lorlavex.suresign.ui.compose

import androidx.activity.compose.BackHandler
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.lorlavex.suresign.R

private val LightColors = lightColorScheme(
    primary = Color(0xFF1F4E9C),
    onPrimary = Color.White,
    secondary = Color(0xFF2E7D32),
    error = Color(0xFFB3261E),
)

internal val ESignButtonShape = RoundedCornerShape(12.dp)

/** The SDK's Material 3 theme around the whole flow. */
@Composable
fun ESignTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = LightColors,
        content = content,
    )
}

/**
 * One step of the flow: a top bar with the title and, when [onBack] is given, a back button that
 * also takes the system back press.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ESignStepScaffold(
    title: String,
    onBack: (() -> Unit)?,
    content: @Composable ColumnScope.() -> Unit,
) {
    if (onBack != null) BackHandler(onBack = onBack)
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    if (onBack != null) {
                        IconButton(onClick = onBack) {
                            Icon(
                                Icons.AutoMirrored.Filled.ArrowBack,
                                contentDescription = stringResource(R.string.esign_action_back),
                            )
                        }
                    }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 20.dp, vertical = 12.dp),
            content = content,
        )
    }
}

/** A thin indeterminate bar shown while a request runs. */
@Composable
internal fun InlineLoadingBar() {
    Box(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    }
}

/** The string for [id], or an empty text when the host's resources lack it. */
@Composable
internal fun stringResourceSafe(@StringRes id: Int): String {
    val context = LocalContext.current
    return runCatching { context.getString(id) }.getOrDefault("")
}
