// PLACEHOLDER: replaced by the real screen.
package io.lorlavex.suresign.ui.compose

import androidx.compose.runtime.Composable
import io.lorlavex.suresign.ui.viewmodels.RedirectResult

@Composable
internal fun RedirectScreen(result: RedirectResult?, onResult: (String, String, String) -> Unit) {}

@Composable
internal fun RedirectStepRow(label: String, done: Boolean, pulse: Float) {}
