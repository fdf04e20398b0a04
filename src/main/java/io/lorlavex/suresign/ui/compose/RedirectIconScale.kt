/*
 * Plays a single entrance of an icon scale value and then returns, unlike the looping ring pulses.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay

// ── Icon entry animation ────────────────────────────────────────────────────

/** Animates the icon scale to 1 over 500 ms after a 200 ms delay. */
internal suspend fun scaleRedirectIcon(
    iconScale: Animatable<Float, AnimationVector1D>,
) {
    // Until this wait ends, the icon keeps whatever scale the caller gave it. Full size is reached
    // 700 ms after the call.
    delay(200)
    // The easing grows the icon quickly at first and settles gently at 1.
    iconScale.animateTo(
        targetValue = 1f,
        animationSpec = tween(
            durationMillis = 500,
            easing = FastOutSlowInEasing,
        ),
    )
}
