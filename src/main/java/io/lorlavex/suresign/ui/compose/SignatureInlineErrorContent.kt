/*
 * The signature screen's inline error line, in the theme's error colour.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun SignatureInlineErrorContent(error: String?) {
    Text(
        text = error.orEmpty(),
        color = MaterialTheme.colorScheme.error,
        style = MaterialTheme.typography.bodyMedium,
    )
}
