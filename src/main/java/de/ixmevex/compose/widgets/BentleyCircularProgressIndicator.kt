/*
 * Draws an endless spinner. One infinite transition drives two angles, startAngle and endAngle,
 * along keyframes with the same 2600 ms period. On each frame the Canvas passes their difference
 * to drawProgressArc as the sweep. The arc's two ends move at different speeds, so the arc turns
 * while it shrinks and grows again. A text label can appear below the circle if the chosen size
 * allows it.
 */
package de.ixmevex.compose.widgets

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
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography
import java.time.Duration

/**
 * This is the period of one full cycle of both angle animations. The keyframe timestamps below are
 * fixed milliseconds ending at 2600, so they must stay in step with this value.
 */
val rotationDuration: Duration = Duration.ofMillis(2600)

@Composable
fun BentleyCircularProgressIndicator(
    modifier: Modifier = Modifier,
    text: String? = null,
    color: Color = BentleyTheme.colors.progressIndicator,
    size: BentleyCircularProgressIndicatorSize = BentleyCircularProgressIndicatorSize.Small
) {
    val density = LocalDensity.current
    // Stroke works in pixels, so the Dp width is converted with the current density.
    val stroke = with(density) { Stroke(width = size.foregroundStrokeWidth.toPx(), cap = StrokeCap.Square) }
    val transition = rememberInfiniteTransition(label = "")
    val duration = rotationDuration.toMillis().toInt()
    // The leading edge moves 180° per 600 ms until 1800 ms, then 135° per 200 ms. It ends at
    // 1080°, exactly three turns, so each repeat restarts at the same visible angle.
    val startAngle by transition.animateFloat(
        initialValue = 0f,
        targetValue = 360f * 3,
        animationSpec = infiniteRepeatable(animation = keyframes {
            durationMillis = duration
            0f at 0 using LinearEasing
            180f at 600 using LinearEasing
            360f at 1200 using LinearEasing
            540f at 1800 using LinearEasing
            675f at 2000 using LinearEasing
            810f at 2200 using LinearEasing
            945f at 2400 using LinearEasing
            1080f at 2600 using LinearEasing
        }),
        label = ""
    )
    // The trailing end moves 108° per 600 ms, then faster. The sweep (end − start) goes 252° at 0
    // ms, 180° at 600, 108° at 1200 and 36° at 1800 and 2000. It then climbs back to 252° at 2600.
    // 1332° is 252° plus three turns, so the loop is seamless.
    val endAngle by transition.animateFloat(
        initialValue = 0f,
        targetValue = 252f + 360f * (4 - 1),
        animationSpec = infiniteRepeatable(animation = keyframes {
            durationMillis = duration
            252f at 0 using LinearEasing
            360f at 600 using LinearEasing
            468f at 1200 using LinearEasing
            576f at 1800 using LinearEasing
            711f at 2000 using LinearEasing
            918f at 2200 using LinearEasing
            1125f at 2400 using LinearEasing
            1332f at 2600 using LinearEasing
        }),
        label = ""
    )
    Box(contentAlignment = Alignment.Center) {
        Canvas(modifier =
        modifier
            .progressSemantics()
            .size(size.diameter)
            .focusable()) {
            val sweep = endAngle - startAngle
            // In drawArc, angle 0 points right, so adding −90° makes the animation's zero the top
            // of the circle.
            drawProgressArc(-90f + startAngle, sweep, color, stroke)
        }
        // The label appears only when the size enables it and text is non-null, so Small never
        // shows one.
        if (size.showProgressText && text != null) {
            BentleyStringText(
                text = text,
                modifier = Modifier.padding(top = size.diameter * 1.5f),
                typography = BentleyTypography.label.withColor(color).withFontWeight(FontWeight.SemiBold)
            )
        }
    }
}

private fun DrawScope.drawProgressArc(startAngle: Float, sweep: Float, color: Color, stroke: Stroke) {
    // To draw this circle we need a rect with edges that line up with the midpoint of the stroke.
    // To do this we need to remove half the stroke width from the total diameter for both sides.
    val diameterOffset = stroke.width / 2
    // Only width is used, which relies on .size(diameter) making the canvas square. For example,
    // 24dp with a 2dp stroke gives a 1dp offset and a 22dp arc box.
    val arcDimen = size.width - 2 * diameterOffset
    drawArc(
        color = color,
        startAngle = startAngle,
        sweepAngle = sweep,
        useCenter = false,
        topLeft = Offset(diameterOffset, diameterOffset),
        size = Size(arcDimen, arcDimen),
        style = stroke
    )
}
