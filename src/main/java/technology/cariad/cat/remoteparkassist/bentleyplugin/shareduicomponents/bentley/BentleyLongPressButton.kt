/*
 * Draws a remote-park-assist button in one of two modes, with a feedback bar laid over it.
 * BentleyLongPressButton reads the press state from one shared MutableInteractionSource and picks
 * the button style and inner composable from the BentleyRpaLongPressButtonType subtype. For a
 * long-press-to-action button, HandleLongPressToActionButtonLogic fills pulsatingBarAlpha from 0
 * to 1 while the button is held, the bar shows that value as a progress indicator, and the type's
 * callbacks fire in a fixed order. For a touch-up-down button, the bar blinks through
 * pulsationAlpha while the button is idle and enabled, and turns solid while it is pressed. Both
 * modes draw the button through CustomBentleyButton, wrapped in PressActionProvider.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley

import androidx.annotation.DrawableRes
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign

import de.ixmevex.bentleyui.components.BentleyButton
import de.ixmevex.bentleyui.components.BentleyLinearProgressIndicator
import de.ixmevex.bentleyui.components.BentleyText
import de.ixmevex.bentleyui.theme.BentleyTheme
import de.ixmevex.bentleyui.theme.BentleyTypography
import de.ixmevex.bentleyui.theme.Spacings
import de.ixmevex.bentleyui.theme.paddingHorizontalMedium
import de.ixmevex.bentleyui.theme.paddingVerticalMedium

import kotlin.math.roundToInt
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.launch

import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley.BentleyRpaDimensions

val longPressButtonDuration: Duration = 1000.toDuration(DurationUnit.MILLISECONDS)

val releaseDuration: Duration = 300.toDuration(DurationUnit.MILLISECONDS)
val longPressDuration: Duration = 1000.toDuration(DurationUnit.MILLISECONDS)

/**
 * Half of one blink cycle: with RepeatMode.Reverse the bar fades from 1 to 0 over 800 ms, then
 * back to 1 over another 800 ms.
 */
val pulsationDuration: Duration = 800.toDuration(DurationUnit.MILLISECONDS)

@Composable
fun BentleyLongPressButton(
    modifier: Modifier = Modifier,
    type: BentleyRpaLongPressButtonType,
    enabled: Boolean =true,
    text: String = "",
    @DrawableRes icon: Int? = null
) {
    val scope = rememberCoroutineScope()
    val interactionSource = remember { MutableInteractionSource() }
    // Only the touch-up-down path and the bar overlay use this value; the long-press button drives
    // its own logic from callback-tracked state instead.
    val isPressed by interactionSource.collectIsPressedAsState()
    // Holds long-press progress from 0 to 1, not an alpha; it is handed to the progress indicator
    // as its fill fraction.
    val pulsatingBarAlpha = remember { Animatable(0f) }
    val pulsationAlpha = remember { Animatable(1f) }

    val isLongPressing = isPressed && type is BentleyRpaLongPressButtonType.LongPressToActionButton
    val isLongPressButton = type is BentleyRpaLongPressButtonType.LongPressToActionButton
    val isTouchUpDown = type is BentleyRpaLongPressButtonType.TouchUpDownButton


    // True only for touch-up-down buttons styled Secondary, and for those the pulsation is held at
    // full alpha.
    val shouldPulsateInHypeInEnabledAndNotPrimary =    isTouchUpDown && type.buttonStyle ==BentleyButton.Secondary

    // Resets the pulsation and restarts it while the button is idle and enabled
    val restartPulsationAnimation = remember(pulsationAlpha, isLongPressing, enabled, shouldPulsateInHypeInEnabledAndNotPrimary) {
        // Snapping to 1 first means every restart begins from a fully visible bar. The infinite
        // animateTo then suspends until a newer animation or the effect's cancellation replaces
        // it.
        suspend {
            pulsationAlpha.snapTo(1f)
            if (!isLongPressing && enabled && !shouldPulsateInHypeInEnabledAndNotPrimary) {
                pulsationAlpha.animateTo(
                    targetValue = 0f,
                    animationSpec = infiniteRepeatable(
                        animation = tween(
                            durationMillis = pulsationDuration.toInt(DurationUnit.MILLISECONDS)
                        ),
                        repeatMode = RepeatMode.Reverse
                    )
                )
            }
        }
    }

    // Restarts on any change of press or enabled state, cancelling the running loop. For
    // touch-up-down buttons isLongPressing never changes, so a release does not restart this
    // effect.
    LaunchedEffect(pulsationAlpha, isLongPressing, enabled) {
        restartPulsationAnimation()
    }

    // Long-press buttons are always drawn Primary, whatever style the caller wanted; touch-up-down
    // buttons carry their own style; any other subtype throws.
    val customButtonStyle = if (isLongPressButton){
        BentleyButton.Primary
    } else {
        if(isTouchUpDown) {
            type.buttonStyle
        } else {
        throw NoWhenBranchMatchedException()
    }
    }
    val compatibleSecondaryColor = BentleyTheme.colors.overlayColor
    val whiteColor = BentleyTheme.colors.onPrimaryColor
    Box(
        modifier = modifier
    ) {
        if (isLongPressButton) {
            PressActionLongPressToActionButton(
                modifier = Modifier,
                enabled = enabled,
                text = text.uppercase(),
                icon = icon,
                interactionSource = interactionSource,
                type = type,
                customButtonStyle = customButtonStyle,
                pulsatingBarAlpha = pulsatingBarAlpha
            )

        } else if(isTouchUpDown) {
            // The touch-up and cancel callbacks also relaunch the pulsation in the composition
            // scope. This is needed because the LaunchedEffect above is not re-keyed by a
            // touch-up-down release.
            PressActionTouchUpDownButton(
                modifier = Modifier,
                enabled = enabled,
                isPressed = isPressed,
                text = text.uppercase(),
                interactionSource = interactionSource,
                onTouchDownAction = type.onTouchDown,
                onTouchUpAction = { type.onTouchUp() ; scope.launch { restartPulsationAnimation() } },
                onCancelAction = { type.onTouchCanceled() ; scope.launch { restartPulsationAnimation() } },
                customButtonStyle = customButtonStyle,
            )
        } else {
            throw NoWhenBranchMatchedException()
        }
        // Overlay box sized to BentleyRpaDimensions.buttonSize and inset by the pulsating-bar
        // paddings, so the bar sits over the button rather than below it.
        Box(
            modifier = Modifier
                .padding(
                    start = BentleyRpaDimensions.pulsatingBarStartPadding,
                    top = BentleyRpaDimensions.pulsatingBarTopPadding,
                    end = BentleyRpaDimensions.spacingCompact,
                )
                .size(BentleyRpaDimensions.buttonSize)
        ) {
            // While held, the bar becomes a white-on-transparent progress indicator, for example
            // half full when 500 ms of a 1000 ms minPressDuration have passed.
            if (isLongPressing) {

                BentleyLinearProgressIndicator(
                    progress = pulsatingBarAlpha.value,
                    modifier = Modifier.fillMaxWidth(),
                    color = whiteColor,
                    trackColor = compatibleSecondaryColor,

                )
            } else if (isTouchUpDown && !type.displayTouchVisuals) {
               // No touch visuals for this button
            } else {
                val barColor = getPulsatingBarColor(
                    type = type,
                    isPressed = isPressed,
                    enabled = enabled,
                    defaultColor = whiteColor
                )
                // While pressed the bar is fully opaque; otherwise its alpha follows the pulsation
                // loop.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(Spacings.ExtraSmall)
                        .alpha(if (isPressed) 1f else pulsationAlpha.value)
                        .background(color = barColor)
                )
            }
        }
    }
}

@Composable
private fun PressActionLongPressToActionButton(
    modifier:Modifier,
    enabled: Boolean,
    text: String,
    icon: Int?,
    interactionSource: MutableInteractionSource,
    type: BentleyRpaLongPressButtonType.LongPressToActionButton,
    customButtonStyle: BentleyButton,
    pulsatingBarAlpha: Animatable<Float, AnimationVector1D>
) {
    // Set only by the provider's down, up and cancel callbacks. It drives both the pressed look of
    // the button and the long-press timing logic.
    var isTouched by remember { mutableStateOf(false) }
    HandleLongPressToActionButtonLogic(
        type = type,
        enabled = enabled,
        isPressed = isTouched,
        pulsatingBarAlpha = pulsatingBarAlpha
    )
    // The content lambda receives the enabled flag to use and the modifier that carries the touch
    // handling, and that modifier must be applied to the button. The middle parameter is not used
    // here.
    PressActionProvider(
        modifier = modifier,
        enabled = enabled,
        interactionSource = interactionSource,
        onTouchDown = { isTouched = true },
        onTouchUp = { isTouched = false },
        onTouchCanceled = { isTouched = false }
    ) { isButtonEnabled, _, clickableModifier ->
        CustomBentleyButton(
            text = text,
            modifier = clickableModifier,
            buttonStyle = customButtonStyle,
            enabled = isButtonEnabled,
            isPressed = isTouched
        )
    }
}

@Composable
private fun PressActionTouchUpDownButton(
    modifier:Modifier,
    enabled: Boolean,
    isPressed: Boolean,
    text: String,
    interactionSource: MutableInteractionSource,
    onTouchDownAction: () -> Unit,
    onTouchUpAction: () -> Unit,
    onCancelAction: () -> Unit,
    customButtonStyle: BentleyButton
) {
    // isPressed comes from the caller's interaction-source state, not from the callbacks, so this
    // button's pressed look follows the shared source.
    PressActionProvider(
        modifier = modifier,
        enabled = enabled,
        interactionSource = interactionSource,
        onTouchDown = onTouchDownAction,
        onTouchUp = onTouchUpAction,
        onTouchCanceled = onCancelAction
    ) { isButtonEnabled, _, clickableModifier ->
        CustomBentleyButton(
            text = text,
            modifier = clickableModifier,
            buttonStyle = customButtonStyle,
            enabled = isButtonEnabled,
            isPressed = isPressed
        )
    }
}


@Composable
private fun getPulsatingBarColor(
    type: BentleyRpaLongPressButtonType,
    isPressed: Boolean,
    enabled: Boolean = true,
    defaultColor: Color
): Color {

    // Touch-up-down colours, checked in order: pressed gives the transparent secondary colour;
    // Primary gives white; enabled gives the style's label colour; disabled gives the blacklight
    // colour. Every other type gets defaultColor.
    return if (type is BentleyRpaLongPressButtonType.TouchUpDownButton) {
        if (isPressed) {
            BentleyTheme.colors.overlayColor
        } else if (type.buttonStyle == BentleyButton.Primary) {
            BentleyTheme.colors.onPrimaryColor
        } else if (enabled) {
            type.buttonStyle.contentColor(enabled = enabled, pressed = isPressed)
        } else {
            BentleyTheme.colors.disabledColor
        }
    } else {
        defaultColor
    }

}

@Composable
private fun CustomBentleyButton(
    text: String,
    modifier: Modifier = Modifier,
    buttonStyle: BentleyButton = BentleyButton.Primary,
    enabled: Boolean = true,
    isPressed: Boolean
) {
    // Background and border colours follow both enabled and pressed state, so pressing changes the
    // surface look.
    Surface(
        modifier = modifier,
        color = buttonStyle.containerColor(enabled = enabled, pressed = isPressed),
        border = BorderStroke(
            width = BentleyRpaDimensions.strokeWidth,
            color = buttonStyle.outlineColor(enabled = enabled, pressed = isPressed)
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .paddingHorizontalMedium()
                .paddingVerticalMedium(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The label colour is always asked for with isPressed = false, so the text keeps its
            // colour while the surface changes under it.
            val typography = BentleyTypography.smallBold
                .withColor(buttonStyle.contentColor(enabled = enabled, pressed = false))
            // weight(1f, fill = false) lets the text column use the free row width without being
            // stretched to it, so short labels stay compact; text wraps to at most two lines.
            Column(
                modifier = Modifier.weight(1f, fill = false),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                BentleyText(
                    text = text,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    typography = typography
                )
            }
        }
    }
}

@Composable
private fun HandleLongPressToActionButtonLogic(
    type: BentleyRpaLongPressButtonType.LongPressToActionButton,
    enabled: Boolean,
    isPressed: Boolean,
    pulsatingBarAlpha: Animatable<Float, AnimationVector1D>
) {

    // pressStartedFlag marks a press that fired onPressStart; actionTriggerFlag marks that
    // onClickAccepted ran for that press.
    var pressStartedFlag by remember { mutableStateOf(false) }
    var actionTriggerFlag by remember { mutableStateOf(false) }
    // Ends a started press: reports a release before the action completed, then resets both flags
    val triggerAction = {
        if (pressStartedFlag) {
            // A release before the fill finished counts as not accepted; after completion only
            // onPressStop fires. With no press started, nothing is reported, so the first
            // composition with isPressed false fires no callbacks.
            if (!actionTriggerFlag) {
                type.onClickNotAccepted.invoke()
            }
            type.onPressStop.invoke()
            pressStartedFlag = false
        }
        actionTriggerFlag = false
    }

    // A change of either key cancels the running block. Releasing mid-fill therefore stops
    // animateTo before onClickAccepted, leaving actionTriggerFlag false.
    LaunchedEffect(isPressed, enabled) {
        if (!enabled) {
            triggerAction()
        } else if (!isPressed) {
            triggerAction()
            // Drain time is releaseDuration times the rounded progress. At 0.6 it rounds to 1,
            // giving 300 ms; at 0.4 it rounds to 0, so the bar drops at once. After completion the
            // bar is already 0, so release is instant.
            pulsatingBarAlpha.animateTo(
                0f,
                animationSpec = tween(
                    releaseDuration.toInt(DurationUnit.MILLISECONDS) * pulsatingBarAlpha.value.roundToInt(),
                    easing = LinearEasing
                )
            )
        } else {
            // Set before the callback so that a release arriving at any later point still reports
            // onPressStop.
            pressStartedFlag = true
            type.onPressStart.invoke()
            // Fills linearly over the type's own minPressDuration; this suspends the effect until
            // the fill finishes or the effect is cancelled.
            pulsatingBarAlpha.animateTo(
                1f,
                animationSpec = tween(
                    type.minPressDuration.toInt(DurationUnit.MILLISECONDS),
                    easing = LinearEasing
                )
            )
            type.onClickAccepted.invoke()
            actionTriggerFlag = true
            // Empties the bar right after the action fires, even if the button is still held; the
            // pending release then finds progress 0 and drains instantly.
            pulsatingBarAlpha.snapTo(0f)
        }
    }
}
