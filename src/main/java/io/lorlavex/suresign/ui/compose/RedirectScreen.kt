/*
 * The closing screen of the flow: three rings pulse out from a check icon that scales in, a
 * progress arc fills over five seconds, and the step rows slide in, the "Returning to app" row once
 * the arc is full. Then, as soon as a redirect result is there, the screen reports its status and
 * ids through onResult, once.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.lorlavex.suresign.R
import io.lorlavex.suresign.ui.viewmodels.RedirectResult
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * onResult receives the result's status, clientId and signerId, in that order.
 */
@Composable
internal fun RedirectScreen(result: RedirectResult?, onResult: (String, String, String) -> Unit) {
    // Each Animatable starts at 0; the three rings, the arc and the icon scale run as separate
    // animations.
    val ring1 = remember { Animatable(0f) }
    val ring2 = remember { Animatable(0f) }
    val ring3 = remember { Animatable(0f) }
    val arcProgress = remember { Animatable(0f) }
    val iconScale = remember { Animatable(0f) }
    // rememberUpdatedState lets the Unit-keyed effect below see the newest result and callback
    // instead of those captured at first composition; without it, a result that arrives later
    // would never be seen.
    val latestResult by rememberUpdatedState(result)
    val latestOnResult by rememberUpdatedState(onResult)
    // Starts hidden and turns visible at once, so the done rows play their entrance.
    val rowsShown = remember { MutableTransitionState(false).apply { targetState = true } }
    // Remembered once and given ring1 as a State, so the returning row's dot pulses in step with
    // the first ring.
    val returningRow = remember { RedirectReturningStepContent(ring1.asState()) }

    // The four animations run at the same time as children of this effect, and all are cancelled
    // when the screen leaves composition.
    LaunchedEffect(Unit) {
        launch { pulseRedirectRing1(ring1) }
        launch { pulseRedirectRing2(ring2) }
        launch { pulseRedirectRing3(ring3) }
        launch { scaleRedirectIcon(iconScale) }
    }
    // Keyed on Unit: runs once per visit, so the result is reported once.
    LaunchedEffect(Unit) {
        // The wait for a result starts only after this call returns, so the result is never
        // reported before the arc animation finishes.
        animateRedirectArc(arcProgress)
        // snapshotFlow emits the current value and then each change; filterNotNull().first()
        // suspends until a result exists, and returns at once if one arrived while the arc was
        // running.
        val done = snapshotFlow { latestResult }.filterNotNull().first()
        latestOnResult(done.status, done.clientId, done.signerId)
    }

    // Colours are read here in composition because the Canvas draw lambdas below cannot read
    // MaterialTheme.
    val primary = MaterialTheme.colorScheme.primary
    val track = MaterialTheme.colorScheme.surfaceVariant
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(modifier = Modifier.size(180.dp), contentAlignment = Alignment.Center) {
            Canvas(modifier = Modifier.fillMaxSize()) {
                // inner is the radius where a ring starts (48dp); outer is half the box's smaller
                // side, 90dp for the 180dp box.
                val inner = 48.dp.toPx()
                val outer = size.minDimension / 2
                listOf(ring1, ring2, ring3).forEach { ring ->
                    val v = ring.value
                    // A ring value v grows the radius from inner to outer and fades it out: at v =
                    // 0.5 the radius is 48 + 42 × 0.5 = 69dp and the alpha is 0.4 × 0.5 = 0.2; at
                    // v = 1 the ring is invisible.
                    drawCircle(
                        color = primary.copy(alpha = 0.4f * (1f - v)),
                        radius = inner + (outer - inner) * v,
                        style = Stroke(width = 2.dp.toPx()),
                    )
                }
            }
            // The arc's canvas is smaller than the box, so it sits between the check icon and the
            // rings.
            Canvas(modifier = Modifier.size(104.dp)) {
                drawRedirectArc(trackColor = track, arcColor = primary, arcProgress = arcProgress)
            }
            // Reading iconScale.value here recomposes the icon on each frame; at scale 0 the check
            // is not drawn at all.
            Surface(
                shape = CircleShape,
                color = primary,
                modifier = Modifier.size(72.dp).scale(iconScale.value),
            ) {
                Icon(
                    Icons.Filled.Check,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onPrimary,
                    modifier = Modifier.padding(16.dp),
                )
            }
        }
        Spacer(Modifier.height(24.dp))
        AnimatedVisibility(
            visibleState = rowsShown,
            enter = slideInVertically(initialOffsetY = NegativeThirdOffset()) + fadeIn(),
        ) {
            // The title shares rowsShown with the done rows, so both play their entrance together.
            Text(stringResource(R.string.esign_redirect_title), style = MaterialTheme.typography.titleLarge)
        }
        Spacer(Modifier.height(16.dp))
        Column {
            AnimatedVisibility(
                visibleState = rowsShown,
                enter = slideInHorizontally(initialOffsetX = redirectNegateInt) + fadeIn(),
            ) {
                Column {
                    // Done rows show a check, so the pulse value of 1f passed to them is never
                    // used.
                    RedirectStepRow(stringResource(R.string.esign_redirect_signature_verified), true, 1f)
                    RedirectStepRow(stringResource(R.string.esign_redirect_document_secured), true, 1f)
                }
            }
            // Reading arcProgress.value here recomposes on each arc frame; the row enters once the
            // arc reaches 1 and would slide out if it dropped below 1.
            AnimatedVisibility(
                visible = arcProgress.value >= 1f,
                enter = slideInVertically(initialOffsetY = redirectIdentityInt) + fadeIn(),
                exit = slideOutVertically(targetOffsetY = redirectNegateInt) + fadeOut(),
            ) {
                // Called, not handed over: the class's @Composable invoke has its own compiled form.
                returningRow.invoke(this)
            }
        }
    }
}

/** One step line: a check when [done], else a dot whose opacity follows [pulse] (0..1). */
@Composable
internal fun RedirectStepRow(label: String, done: Boolean, pulse: Float) {
    Row(modifier = Modifier.padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(modifier = Modifier.size(20.dp), contentAlignment = Alignment.Center) {
            if (done) {
                Icon(Icons.Filled.Check, contentDescription = null, tint = MaterialTheme.colorScheme.secondary)
            } else {
                // Opacity runs opposite to pulse: pulse 0 gives 1.0, pulse 0.5 gives 0.3 + 0.35 =
                // 0.65, pulse 1 gives 0.3, so the dot never fully disappears.
                Box(
                    Modifier.size(10.dp)
                        .alpha(0.3f + 0.7f * (1f - pulse))
                        .background(MaterialTheme.colorScheme.primary, CircleShape),
                )
            }
        }
        Spacer(Modifier.width(12.dp))
        Text(label, style = MaterialTheme.typography.bodyLarge)
    }
}
