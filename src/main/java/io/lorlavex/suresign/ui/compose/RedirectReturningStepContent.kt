/*
 * Supplies composable content for an AnimatedVisibilityScope. It draws the redirect step row
 * labelled "Returning to app", passing false and the float currently held by a State it is given.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/** Renders the "Returning to app" step row with the current pulse value. */
internal class RedirectReturningStepContent(
    private val stepPulse: State<Float>,
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        // Reading stepPulse.value here, during composition, means this row recomposes each time
        // the pulse State changes.
        RedirectStepRow(
            "Returning to app",
            false,
            stepPulse.value,
        )
    }
}
