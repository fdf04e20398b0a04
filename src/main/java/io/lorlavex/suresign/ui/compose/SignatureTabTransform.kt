/*
 * Gives the transition used for content keyed on SignatureTab: the incoming tab fades in over 220
 * ms while the outgoing one fades out over 180 ms, both at once.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.togetherWith

private object SignatureTabTransform : (AnimatedContentTransitionScope<SignatureTab>) -> ContentTransform {

    /**
     * The scope is never read, so every tab change, in either direction, uses this same
     * transition.
     */
    override fun invoke(scope: AnimatedContentTransitionScope<SignatureTab>): ContentTransform = fadeIn(
        animationSpec = tween(durationMillis = 220)
    ) togetherWith fadeOut(
        animationSpec = tween(durationMillis = 180)
    )
}
