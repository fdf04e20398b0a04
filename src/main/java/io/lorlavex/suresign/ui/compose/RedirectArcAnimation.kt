/*
 * Runs the progress value up once for the redirect ring. drawRedirectArc turns such a value into a
 * sweep angle by multiplying it by 360.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

/**
 * Redirect arc animation.
 *
 * Drives the progress ring to 1 over 5 s with linear easing.
 */
internal suspend fun animateRedirectArc(
    arcProgress: Animatable<Float, AnimationVector1D>,
) {
    // Suspends the caller until the tween ends or is cancelled. With linear easing, after 2.5 s a
    // run from 0 reaches 0.5, which is a 180° sweep.
    arcProgress.animateTo(
        targetValue = 1f,
        animationSpec = tween(
            durationMillis = 5_000,
            easing = LinearEasing,
        ),
    )
}
