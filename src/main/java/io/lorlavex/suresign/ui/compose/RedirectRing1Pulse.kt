/*
 * Loops one ring value from 0 to 1 forever and never returns. It must run in a coroutine that is
 * cancelled when the rings should stop. The other two ring functions share this cycle but start
 * later.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

// ── Pulsing ring animation coroutines ────────────────────────────────────────

/** Ring 1 — starts immediately, each cycle runs 2.2 s. */
internal suspend fun pulseRedirectRing1(
    ring1: Animatable<Float, AnimationVector1D>,
) {
    while (true) {
        // Snapping back to 0 restarts each pulse from its start instead of animating backwards
        // from 1.
        ring1.snapTo(0f)
        ring1.animateTo(
            targetValue = 1f,
            animationSpec = tween(
                durationMillis = 2_200,
                easing = FastOutSlowInEasing,
            ),
        )
    }
}
