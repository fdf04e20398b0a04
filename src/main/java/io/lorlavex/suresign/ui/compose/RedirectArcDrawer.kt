/*
 * Paints the redirect progress ring into the current DrawScope, reading the Animatable's current
 * value on each call. Whatever advances that value changes the sweep on the next redraw. No size
 * or offset is passed, so both arcs span the draw area's bounds.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

/**
 * Draws a progress ring using [drawArc].
 *
 * A background track is always drawn, and a colored ring fills
 * from 0° to 360° based on [arcProgress].
 */
internal fun DrawScope.drawRedirectArc(
    trackColor: Color,
    arcColor: Color,
    arcProgress: Animatable<Float, AnimationVector1D>,
) {
    // Converting through the scope's density keeps the stroke 4 dp wide on any screen density.
    val strokeWidthPx = 4.dp.toPx()
    // Progress 0.25 gives 90°. Starting from -90° (12 o'clock), the arc grows clockwise and ends
    // at 3 o'clock.
    val sweepAngle = 360f * arcProgress.value

    // 1. Always-full track
    drawArc(
        color = trackColor,
        startAngle = -90f,
        sweepAngle = 360f,
        useCenter = false,
        style = Stroke(
            width = strokeWidthPx,
            cap = StrokeCap.Round,
        ),
    )

    // 2. Sweeping progress arc
    drawArc(
        color = arcColor,
        startAngle = -90f,
        sweepAngle = sweepAngle,
        useCenter = false,
        style = Stroke(
            width = strokeWidthPx,
            cap = StrokeCap.Round,
        ),
    )
}
