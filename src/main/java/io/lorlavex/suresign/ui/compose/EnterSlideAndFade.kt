/*
 * Provides the NavHost enter transition as a reusable function object. The incoming screen slides
 * in from the right while fading in, and both effects take 300 ms.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

internal class EnterSlideAndFade :
        Function1<AnimatedContentTransitionScope<NavBackStackEntry>, EnterTransition> {
    override fun invoke(
            navHost: AnimatedContentTransitionScope<NavBackStackEntry>
    ): EnterTransition {
        // initialOffsetX receives the full width, so { it } starts the screen one width to the
        // right. The plus operator runs the slide and the fade together.
        return slideInHorizontally(
                animationSpec = tween(300, easing = FastOutSlowInEasing),
                initialOffsetX = { it }
        ) + fadeIn(animationSpec = tween(300))
    }
}
