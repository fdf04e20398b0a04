/*
 * Runs the same endless 2.2 s pulse as ring 1, offset by 700 ms so the rings stay spread across
 * the cycle.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay

/** Ring 2 — starts at 700 ms, each cycle runs 2.2 s. */
internal suspend fun pulseRedirectRing2(
    ring2: Animatable<Float, AnimationVector1D>,
) {
    // The wait happens once. After it, each cycle lasts 2.2 s, so a ring launched together with
    // ring 1 keeps its 700 ms lag.
    delay(700)
    while (true) {
        ring2.snapTo(0f)
        ring2.animateTo(
            targetValue = 1f,
            animationSpec = tween(
                durationMillis = 2_200,
                easing = FastOutSlowInEasing,
            ),
        )
    }
}
