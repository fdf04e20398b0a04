/*
 * Defines the enter animation for a screen arriving in the navigation host: it slides in from a
 * third of its width to the left while fading in over 300 ms.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInHorizontally
import androidx.navigation.NavBackStackEntry

internal class ESignFlowAppEnterTransition : (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition {
    /**
     * For content 1080 px wide, the slide starts at -360 px and ends at 0.
     */
    override fun invoke(
        scope: AnimatedContentTransitionScope<NavBackStackEntry>,
    ): EnterTransition = slideInHorizontally(
        animationSpec = tween(durationMillis = 300, easing = FastOutSlowInEasing),
        initialOffsetX = { -it / 3 },
    ) + fadeIn(tween(300))
}
