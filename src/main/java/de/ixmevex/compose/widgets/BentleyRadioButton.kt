/*
 * Draws a themed 24dp radio button as a ring with a centred dot, selectable only when a click
 * handler is given. The checked flag becomes a ToggleableState that drives one transition
 * animating the dot's scale and colour. Theme colours and the animated State objects go into a
 * Canvas whose draw block paints the border ring first and the dot on top.
 */
package de.ixmevex.compose.widgets

import androidx.compose.animation.animateColor
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.unit.dp
import de.ixmevex.compose.theme.BentleyEasing
import de.ixmevex.compose.theme.BentleyTheme
import kotlin.math.floor

/**
 * Fixed square edge of the control; the drawing helpers derive every radius from this width.
 */
private val buttonSize = 24.dp
private val borderWidth = 1.dp
/**
 * Larger than half of buttonSize (12dp), so the unbounded ripple spreads beyond the drawn ring.
 */
private val rippleRadius = 20.dp

@Composable
fun BentleyRadioButton(
    checked: Boolean,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() }
) {

    // true maps to On and false to Off, so the Indeterminate state never arises here.
    val toggleableState = ToggleableState(checked)

    // Only selectable when a click handler is given
    val selectableModifier = if (onClick != null) {
        Modifier.selectable(
            selected = checked,
            onClick = onClick,
            enabled = enabled,
            interactionSource = interactionSource,
            indication = ripple(false, rippleRadius),
            role = Role.RadioButton
        )
    } else {
        // Without a handler no semantics role or ripple is attached, leaving a purely visual
        // indicator.
        Modifier
    }

    // Caller modifiers come before selectable, so the touch target follows whatever size the
    // caller sets while the drawing is centred and fixed at buttonSize.
    val modifierWithClickableOption = modifier.then(selectableModifier)

    val modifierMain = modifierWithClickableOption
        .wrapContentSize(Alignment.Center)
        .size(buttonSize)

    // Colours are read here because the Canvas draw lambda is not composable and cannot reach the
    // theme.
    val borderColor = BentleyTheme.colors.borderColor
    val toggleableStateColorOn = BentleyTheme.colors.checkedColor
    val toggleableStateColorOff = BentleyTheme.colors.uncheckedColor

    Box(modifier = modifierMain) {

        val transition = updateTransition(targetState = toggleableState, label = "checkbox")

        val checkScale = transition.animateFloat(
            transitionSpec = { animateScale() },
            label = "checkScaling"
        ) { targetState ->
            when (targetState) {
                // The checked dot is drawn at full size and the unchecked one at three quarters,
                // e.g. a 19.8 px radius becomes 14.85 px at a 72 px width.
                ToggleableState.On -> 1f
                ToggleableState.Off -> 0.75f
                else -> 0.75f
            }
        }

        val checkColor = transition.animateColor(
            transitionSpec = { animateColor() },
            label = "checkColor"
        ) { targetState ->
            when (targetState) {
                ToggleableState.On -> toggleableStateColorOn
                ToggleableState.Off -> toggleableStateColorOff
                else -> toggleableStateColorOff
            }
        }

        val canvasModifier = Modifier
            .wrapContentSize(Alignment.Center)
            .size(buttonSize)

        Canvas(modifier = canvasModifier) {
            drawButton(
                borderColor = borderColor,
                checkColor = checkColor,
                checkScale = checkScale,
                scope = this
            )
        }
    }
}

@Composable
private fun Transition.Segment<ToggleableState>.animateScale():
        FiniteAnimationSpec<Float> = when {
    // Any change with Off at either end gets the 100 ms eased tween; since only On and Off occur,
    // snap applies only when both ends are On.
    targetState == ToggleableState.Off -> tween(
        durationMillis = 100,
        easing = BentleyEasing.easing
    )
    initialState == ToggleableState.Off -> tween(
        durationMillis = 100,
        easing = BentleyEasing.easing
    )
    else -> snap()
}

@Composable
private fun Transition.Segment<ToggleableState>.animateColor():
        FiniteAnimationSpec<Color> = when {
    targetState == ToggleableState.Off -> tween(
        durationMillis = 100,
        easing = BentleyEasing.easing
    )
    initialState == ToggleableState.Off -> tween(
        durationMillis = 100,
        easing = BentleyEasing.easing
    )
    else -> snap()
}

/** Reads the current Float value. */
private val State<Float>.float: Float
    get() = this.value

/** Reads the current Color value. */
private val State<Color>.color: Color
    get() = this.value

private fun drawButton(
    borderColor: Color,
    checkColor: State<Color>,
    checkScale: State<Float>,
    scope: DrawScope
) {
    // toPx needs the DrawScope density; flooring gives whole pixels, e.g. 1dp at density 2.625
    // becomes 2 px.
    val strokeWidth = with(scope) { borderWidth.toPx() }.let {
        floor(it)
    }
    drawRing(scope, borderColor, strokeWidth)
    drawDot(scope, checkColor.color, checkScale.float)
}

private fun drawDot(scope: DrawScope, color: Color, scaleFactor: Float) {
    // The dot's diameter is 55% of the width at full scale; the centre uses the width for both
    // axes, relying on the square size set by the modifier.
    val sz = scope.size.width * 0.55f / 2f * scaleFactor
    scope.drawCircle(
        color = color,
        radius = sz,
        center = Offset(scope.size.width / 2f, scope.size.width / 2f)
    )
}

private fun drawRing(scope: DrawScope, color: Color, strokeWidth: Float) {
    val sz = scope.size.width / 2f
    scope.drawCircle(
        color = color,
        radius = sz,
        center = Offset(sz, sz),
        style = Stroke(width = strokeWidth)
    )
}
