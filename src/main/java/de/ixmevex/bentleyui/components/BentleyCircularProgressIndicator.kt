/*
 * Draws an indeterminate circular spinner. One infinite transition drives two angles, the arc's
 * start and the arc's end, along the same 2600 ms keyframe timeline. On each frame the Canvas
 * draws only the span between those two angles. The size preset supplies the diameter and stroke
 * width, and decides whether optional text appears below the ring. The private drawArc helper
 * insets the arc by half the stroke width so the whole stroke stays inside the canvas.
 */
package de.ixmevex.bentleyui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.progressSemantics
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight

import de.ixmevex.bentleyui.theme.BentleyTheme
import de.ixmevex.bentleyui.theme.BentleyTypography

import java.time.Duration

/**
 * Length of one loop; the keyframe timestamps below run from 0 to 2600, so they only fit this
 * value.
 */
private val animationDuration = Duration.ofMillis(2600)

@Composable
fun BentleyCircularProgressIndicator(
    modifier: Modifier = Modifier,
    progressText: String? = null,
    color: Color = BentleyTheme.colors.primaryColor,
    size: BentleyCircularProgressIndicatorSize = BentleyCircularProgressIndicatorSize.Small
) {
    val density = LocalDensity.current
    // Converts the stroke width from Dp to pixels at the current screen density.
    val stroke = with(density) {
        Stroke(
            width = size.foregroundStrokeWidth.toPx(),
            cap = StrokeCap.Square
        )
    }

    val durationMillis = animationDuration.toMillis().toInt()

    val infiniteTransition = rememberInfiniteTransition(label = "")
    // The arc's start angle turns 180° every 600 ms until 1800 ms, then 135° every 200 ms, so it
    // speeds up late in the cycle. It ends at 1080, three full turns, so jumping back to 0 on
    // repeat looks seamless.
    val rotationAngle by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1080f,
        animationSpec = infiniteRepeatable(
            animation = keyframes {
                this.durationMillis = durationMillis
                0f at 0 with LinearEasing
                180f at 600 with LinearEasing
                360f at 1200 with LinearEasing
                540f at 1800 with LinearEasing
                675f at 2000 with LinearEasing
                810f at 2200 with LinearEasing
                945f at 2400 with LinearEasing
                1080f at 2600 with LinearEasing

            }
        ), label = ""
    )

    // The arc's end angle. The visible length is sweepAngle minus rotationAngle: 252 at 0 ms, 180
    // at 600, 108 at 1200, 36 at 1800 and 2000, 108 at 2200, 180 at 2400 and 252 at 2600. The arc
    // shrinks and then regrows. Its end advances 1332 - 252 = 1080°, matching the start's three
    // turns.
    val sweepAngle by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1332f,
        animationSpec = infiniteRepeatable(
            animation = keyframes {
                this.durationMillis = durationMillis
                252f at 0 with LinearEasing
                360f at 600 with LinearEasing
                468f at 1200 with LinearEasing
                576f at 1800 with LinearEasing
                711f at 2000 with LinearEasing
                918f at 2200 with LinearEasing
                1125f at 2400 with LinearEasing
                1332f at 2600 with LinearEasing

            }
        ), label = ""
    )

    Box(
        contentAlignment = Alignment.Center
    ) {
        Canvas(
            modifier = modifier
                .progressSemantics()
                .size(size.diameter)
                .focusable()
        ) {
            // Compose measures 0° at three o'clock, so subtracting 90 starts the arc at twelve
            // o'clock. Between keyframes both angles are linear, so the sweep never drops below
            // 36°.
            drawArc(
                startAngle = rotationAngle - 90,
                sweep = sweepAngle - rotationAngle,
                color = color,
                stroke = stroke
            )
        }

        // Text appears only for presets that allow it and only when text is given. Small never
        // shows it.
        if (size.showProgressText && progressText != null){
            BentleyText(
                text = progressText,
                modifier = Modifier.padding(top = size.diameter * 1.5f),
                typography = BentleyTypography.smallNormal.withColor(color).withFontWeight(FontWeight.Bold)
            )
        }
    }
}

/**
 * The stroke is centered on the arc's path, so the oval is inset by half the stroke width on each
 * side. Both dimensions use the canvas width, so the ring is a circle sized by the width.
 */
private fun DrawScope.drawArc(
    startAngle: Float,
    sweep: Float,
    color: Color,
    stroke: Stroke
) {
    drawArc(
        color = color,
        startAngle = startAngle,
        sweepAngle = sweep,
        useCenter = false,
        topLeft = Offset(
            stroke.width / 2,
            stroke.width / 2
        ),
        size = Size(
            size.width - stroke.width,
            size.width - stroke.width
        ),
        style = stroke
    )
}
