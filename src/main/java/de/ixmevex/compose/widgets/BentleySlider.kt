/*
 * Renders a design-system slider by handing a caller-owned SliderState to the Material3 Slider and
 * replacing its thumb and track with custom drawing. The thumb is a fixed-size circle whose shadow
 * rises while the shared interaction source reports an active press or drag. The track is drawn on
 * a Canvas: a full-width inactive line, an active line from the start edge to the current value
 * fraction, and optional tick marks at the interior step positions. Layout direction is respected,
 * so in right-to-left layouts the active segment grows from the right edge.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package de.ixmevex.compose.widgets

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderState
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.lerp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import de.ixmevex.compose.theme.Spacings

/**
 * Design-system slider built on the Material3 [Slider] with a round thumb and a thin track.
 *
 * The value engine lives in the caller-owned [SliderState]; discrete steps come from
 * [SliderState.steps]. Tick marks between the steps are drawn only when [showTicks] is true.
 */
@Composable
public fun BentleySlider(
    sliderState: SliderState,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    showTicks: Boolean = false,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
) {
    // Resolved once and handed to both the thumb and the track, so both draw from the same color
    // set.
    val colors = BentleySliderDefaults.sliderColors()

    // The same interactionSource goes to Slider and thumb, so the thumb sees the press and drag
    // events the Slider emits; both lambdas ignore their state argument and read the outer
    // sliderState.
    Slider(
        state = sliderState,
        modifier = modifier,
        enabled = enabled,
        interactionSource = interactionSource,
        thumb = { _ ->
            BentleyThumb(
                interactionSource = interactionSource,
                colors = colors,
                enabled = enabled,
                size = ThumbSize,
            )
        },
        track = { _ ->
            BentleyTrack(
                sliderState = sliderState,
                colors = colors,
                enabled = enabled,
                showTicks = showTicks,
            )
        },
    )
}

/**
 * Draws the thumb as a circle of the given size with an unbounded ripple, hover tracking and a
 * shadow whose elevation follows active interactions.
 */
@Composable
private fun BentleyThumb(
    interactionSource: MutableInteractionSource,
    modifier: Modifier = Modifier,
    colors: BentleySliderColors,
    enabled: Boolean = true,
    size: DpSize = ThumbSize,
) {
    // Tracks ongoing press and drag interactions to raise the thumb while it is held.
    val pressInteractions = remember { mutableStateListOf<Interaction>() }
    LaunchedEffect(interactionSource) {
        // Release and Cancel carry their originating Press or Start, so the matching entry is
        // removed; a press and a drag can overlap, e.g. Press then Drag Start gives two entries,
        // and releasing the press leaves one, keeping the thumb raised.
        interactionSource.interactions.collect { interaction ->
            when (interaction) {
                is PressInteraction.Press -> pressInteractions.add(interaction)
                is PressInteraction.Release -> pressInteractions.remove(interaction.press)
                is PressInteraction.Cancel -> pressInteractions.remove(interaction.press)
                is DragInteraction.Start -> pressInteractions.add(interaction)
                is DragInteraction.Stop -> pressInteractions.remove(interaction.start)
                is DragInteraction.Cancel -> pressInteractions.remove(interaction.start)
            }
        }
    }
    // Any open interaction lifts the shadow from 1dp to 6dp; a disabled slider gets 0dp at the
    // shadow call regardless.
    val elevation = if (pressInteractions.isNotEmpty()) PressedElevation else RestingElevation
    // The ripple radius is half of RippleDiameter, 20dp, twice the 10dp thumb radius, so with
    // bounded false it spreads past the thumb; clip false keeps the shadow from being clipped, and
    // the background paints the circle itself.
    Spacer(
        modifier
            .size(size)
            .indication(
                interactionSource = interactionSource,
                indication = ripple(
                    bounded = false,
                    radius = RippleDiameter / 2,
                ),
            )
            .hoverable(interactionSource = interactionSource)
            .shadow(
                elevation = if (enabled) elevation else 0.dp,
                shape = CircleShape,
                clip = false,
            )
            .background(colors.thumbColor(enabled), CircleShape),
    )
}

/**
 * Resolves the inactive, active and tick colors for the enabled state, then draws into a
 * full-width Canvas that is TrackHeight tall.
 */
@Composable
fun BentleyTrack(
    sliderState: SliderState,
    modifier: Modifier = Modifier,
    colors: BentleySliderColors,
    enabled: Boolean = true,
    showTicks: Boolean = false,
) {
    val inactiveTrackColor = colors.trackColor(enabled, active = false)
    val activeTrackColor = colors.trackColor(enabled, active = true)
    val tickColor = colors.tickColor(enabled)
    Canvas(modifier = modifier.fillMaxWidth().height(TrackHeight)) {
        drawTrack(
            sliderState = sliderState,
            inactiveTrackColor = inactiveTrackColor,
            activeTrackColor = activeTrackColor,
            tickColor = tickColor,
            ticksVisible = showTicks,
            drawScope = this,
        )
    }
}

/**
 * The active range always starts at 0, so the active segment runs from the start edge to the
 * current value.
 */
private fun drawTrack(
    sliderState: SliderState,
    inactiveTrackColor: Color,
    activeTrackColor: Color,
    tickColor: Color,
    ticksVisible: Boolean,
    drawScope: DrawScope,
) {
    val tickFractions = tickFractionsFor(sliderState.steps)
    val activeRangeStart = 0f
    val activeRangeEnd = calculateStateFraction(sliderState)
    drawScope.drawTrackAndTicks(
        tickFractions = tickFractions,
        activeRangeStart = activeRangeStart,
        activeRangeEnd = activeRangeEnd,
        inactiveTrackColor = inactiveTrackColor,
        activeTrackColor = activeTrackColor,
        tickColor = tickColor,
        ticksVisible = ticksVisible,
    )
}

/**
 * The value is clamped into its range first; e.g. range 0..10 with value 2.5 yields 0.25.
 */
private fun calculateStateFraction(sliderState: SliderState): Float =
    calculateFraction(
        sliderState.valueRange.start,
        sliderState.valueRange.endInclusive,
        sliderState.value.coerceIn(sliderState.valueRange.start, sliderState.valueRange.endInclusive),
    )

/**
 * A zero-width range returns 0 instead of dividing by zero, e.g. start 5, end 5 gives 0; the
 * result is clamped to 0..1.
 */
private fun calculateFraction(start: Float, end: Float, pos: Float): Float =
    (if (end - start == 0f) 0f else (pos - start) / (end - start)).coerceIn(0f, 1f)

private fun DrawScope.drawTrackAndTicks(
    tickFractions: FloatArray,
    activeRangeStart: Float,
    activeRangeEnd: Float,
    inactiveTrackColor: Color,
    activeTrackColor: Color,
    tickColor: Color,
    ticksVisible: Boolean,
) {
    // In RTL the left and right endpoints swap; with width 200 and fraction 0.25 the value end is
    // at x 50 in LTR but at 200 + (0 - 200) * 0.25 = 150 in RTL.
    val isRtl = layoutDirection == LayoutDirection.Rtl
    val sliderStart = Offset(0f, center.y)
    val sliderEnd = Offset(size.width, center.y)
    val sliderRight = if (isRtl) sliderStart else sliderEnd
    val sliderLeft = if (isRtl) sliderEnd else sliderStart
    val sliderValueEnd = Offset(
        sliderLeft.x + (sliderRight.x - sliderLeft.x) * activeRangeEnd,
        center.y,
    )
    val sliderValueStart = Offset(
        sliderLeft.x + (sliderRight.x - sliderLeft.x) * activeRangeStart,
        center.y,
    )
    // The stroke equals the canvas height, and round caps extend each line by half the stroke past
    // its endpoints.
    val trackStroke = TrackHeight.toPx()

    drawLine(
        color = inactiveTrackColor,
        start = sliderLeft,
        end = sliderRight,
        strokeWidth = trackStroke,
        cap = StrokeCap.Round,
    )
    // Drawn after the inactive line so it paints over it.
    drawLine(
        color = activeTrackColor,
        start = sliderValueStart,
        end = sliderValueEnd,
        strokeWidth = trackStroke,
        cap = StrokeCap.Round,
    )
    // The first and last fractions, 0 and 1, are dropped so only interior ticks appear; steps 3
    // gives fractions 0, 0.25, 0.5, 0.75 and 1, and ticks at 0.25, 0.5 and 0.75.
    if (ticksVisible) {
        tickFractions
            .drop(1)
            .dropLast(1)
            .forEach { tickFraction ->
                val tickX = lerp(sliderLeft, sliderRight, tickFraction).x
                // Ticks reach spacing8 above and below the center, further than the 4dp track
                // height.
                val tickStart = Offset(
                    tickX,
                    center.y - Spacings.spacing8.toPx(),
                )
                val tickEnd = Offset(
                    tickX,
                    center.y + Spacings.spacing8.toPx(),
                )
                val tickWidth = TickWidth.toPx()
                drawLine(tickColor, tickStart, tickEnd, tickWidth, StrokeCap.Round)
            }
    }
}

/**
 * The thumb is 20dp across, half of the 40dp RippleDiameter.
 */
private val ThumbSize = DpSize(width = 20.dp, height = 20.dp)
private val TrackHeight = 4.dp
private val TickWidth = 2.dp
private val RippleDiameter = 40.dp
private val RestingElevation: Dp = 1.dp
private val PressedElevation: Dp = 6.dp

/**
 * Zero steps gives no fractions and so no ticks; otherwise steps + 2 evenly spaced fractions from
 * 0 to 1 inclusive, e.g. steps 1 gives 0, 0.5 and 1.
 */
private fun tickFractionsFor(steps: Int): FloatArray {
    if (steps == 0) return FloatArray(0)
    return FloatArray(steps + 2) { index -> index / (steps + 1f) }
}
