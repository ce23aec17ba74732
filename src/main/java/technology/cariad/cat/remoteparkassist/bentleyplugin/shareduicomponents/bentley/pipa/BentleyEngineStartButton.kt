/*
 * Draws a circular engine-start button whose progress ring fills while it is held. A remembered
 * Boolean records whether it is pressed. The touch-down callback sets it true before calling
 * onTouchDown, and both finish callbacks set it false before calling onFinishPress. Each change of
 * that flag restarts the LaunchedEffect, which animates the remembered progress toward 1 over
 * duration, or snaps it to 0. On every recomposition the current progress, the pressed flag and
 * the theme colours are passed to BentleyProgressSpinnerButton.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley.pipa

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import de.ixmevex.bentleyui.theme.BentleyTheme
import kotlin.time.Duration
import technology.cariad.cat.remoteparkassist.bentleyplugin.R
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley.BentleyProgressSpinnerButton
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley.ProgressSpinnerButtonBackgroundLayer
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley.ProgressSpinnerButtonColor
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley.ProgressSpinnerButtonIcon

/**
 * Inset between the circular background and the icon, applied on all four sides.
 */
private val contentPadding = 8.dp

@Composable
fun BentleyEngineStartButton(
    modifier: Modifier,
    enabled: Boolean,
    type: EngineStartButtonType = EngineStartButtonType.COMBUSTION,
    duration: Duration,
    onTouchDown: () -> Unit,
    onFinishPress: () -> Unit,
) {
    // Progress fraction from 0 to 1, remembered so it persists across recompositions.
    val progressAnimatedState: Animatable<Float, AnimationVector1D> = remember { Animatable(0f) }
    // Shared pressed flag: it is the effect key and drives isPressed and the overlay colour.
    val isPressedState = remember {
        mutableStateOf(false)
    }

    // While held, the progress fills over the given duration; on release it jumps back to zero.
    LaunchedEffect(isButtonPressed(isPressedState)) {
        // Because the flag is the key, releasing mid-fill cancels the running animateTo, and the
        // new run snaps progress to 0.
        if (isButtonPressed(isPressedState)) {
            // For example, a duration of 2.5 seconds becomes a 2500 ms tween; animateTo suspends
            // until it reaches 1 or is cancelled.
            progressAnimatedState.animateTo(
                targetValue = 1f,
                animationSpec = tween(
                    durationMillis = duration.inWholeMilliseconds.toInt(),
                    easing = FastOutSlowInEasing
                )
            )
        } else {
            progressAnimatedState.snapTo(0f)
        }
    }

    // The disabled background is used only when enabled is false, and the pressed overlay is set
    // only while the flag is true.
    BentleyProgressSpinnerButton(
        modifier = modifier,
        enabled = enabled,
        showSpinner = isButtonPressed(isPressedState),
        progress = progressAnimatedState.value,
        icon = ProgressSpinnerButtonIcon(
            iconPainter = painterResource(R.drawable.ic_engine_start),
            iconTint = BentleyTheme.colors.onPrimaryColor,
            iconBackgroundPainter = null
        ),
        colors = ProgressSpinnerButtonColor(
            spinnerColor = BentleyTheme.colors.onPrimaryColor,
            trackColor = BentleyTheme.colors.primaryColor
        ),
        layer = ProgressSpinnerButtonBackgroundLayer(
            color = if (enabled) BentleyTheme.colors.primaryColor else BentleyTheme.colors.disabledColor,
            overlay = if (isButtonPressed(isPressedState)) BentleyTheme.colors.overlayColor else null,
            padding = PaddingValues(all = contentPadding),
            shape = CircleShape,
        ),
        iconScale = 0.32f,
        onTouchDown = { onTouchDownPressed(onTouchDown, isPressedState) },
        onTouchUp = { onFinishPressed(onFinishPress, isPressedState) },
        onTouchCanceled = { onFinishPressReset(onFinishPress, isPressedState) },
    )
}

private fun isButtonPressed(isPressedState: MutableState<Boolean>) = isPressedState.value
private fun setButtonPressedState(isPressedState: MutableState<Boolean>, value: Boolean) {
    isPressedState.value = value
}

/**
 * Sets the flag before notifying the caller, so the progress fill starts on the next
 * recomposition.
 */
private fun onTouchDownPressed(onTouchDown: () -> Unit, isPressedState: MutableState<Boolean>) {
    setButtonPressedState(isPressedState, true)
    onTouchDown()
}

private fun onFinishPressed(onFinishPress: () -> Unit, isPressedState: MutableState<Boolean>) {
    setButtonPressedState(isPressedState, false)
    onFinishPress()
}

/**
 * Has the same effect as onFinishPressed: it clears the flag, which snaps progress to 0, then
 * calls onFinishPress.
 */
private fun onFinishPressReset(onFinishPress: () -> Unit, isPressedState: MutableState<Boolean>) {
    setButtonPressedState(isPressedState, false)
    onFinishPress()
}
