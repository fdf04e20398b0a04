/*
 * Defines the exit animation for a screen leaving the navigation host: it slides left by a third
 * of its width while fading out over 300 ms.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideOutHorizontally
import androidx.navigation.NavBackStackEntry

internal class ESignFlowAppExitTransition : (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition {
    /**
     * For content 1080 px wide, -it / 3 ends the slide at -360 px.
     */
    override fun invoke(
        scope: AnimatedContentTransitionScope<NavBackStackEntry>,
    ): ExitTransition = slideOutHorizontally(
        animationSpec = tween(durationMillis = 300, easing = FastOutSlowInEasing),
        targetOffsetX = { -it / 3 },
    ) + fadeOut(tween(300))
}
