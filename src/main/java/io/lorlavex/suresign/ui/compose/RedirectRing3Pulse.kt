/*
 * Runs a third copy of the pulse loop, delayed 1400 ms. Rings launched together start at 0, 700
 * and 1400 ms.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay

/** Ring 3 — starts at 1400 ms, each cycle runs 2.2 s. */
internal suspend fun pulseRedirectRing3(
    ring3: Animatable<Float, AnimationVector1D>,
) {
    // Ring 1 restarts at 2200 and 4400 ms, while ring 3 starts at 1400 and 3600 ms. Ring 3
    // therefore stays 800 ms ahead of ring 1's next restart.
    delay(1_400)
    while (true) {
        ring3.snapTo(0f)
        ring3.animateTo(
            targetValue = 1f,
            animationSpec = tween(
                durationMillis = 2_200,
                easing = FastOutSlowInEasing,
            ),
        )
    }
}
