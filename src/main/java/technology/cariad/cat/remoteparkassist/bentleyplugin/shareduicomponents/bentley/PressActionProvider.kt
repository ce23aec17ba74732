/*
 * Wraps content in a tap detector that reports touch down, up and cancel and mirrors each press
 * into an interaction source so ripples can follow it. The content receives the enabled flag,
 * whether a press is active, and the modifier that carries the detector. Turning enabled off while
 * a press is active cancels that press.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput

@Composable
fun PressActionProvider(
    modifier: Modifier,
    enabled: Boolean,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    onTouchDown: () -> Unit,
    onTouchUp: () -> Unit,
    onTouchCanceled: () -> Unit,
    content: @Composable (isPressed: Boolean, isRippling: Boolean, modifier: Modifier) -> Unit,
) {
    // Holds the latest enabled value, not touch state. It gates presses in the detector and is
    // what content receives as isPressed.
    val isPressed = remember {
        mutableStateOf(enabled)
    }
    // The press that was emitted and not yet released or canceled. A non-null value is what
    // content receives as isRippling.
    val rippleStarted = remember {
        mutableStateOf<PressInteraction.Press?>(null)
    }

    // Reruns on every change of enabled, so this state and any active press follow the newest
    // value.
    LaunchedEffect(key1 = enabled) {
        isPressed.writePressedState(enabled)

        // Cancel a running press when the provider becomes disabled
        val press = rippleStarted.readPress()
        if (press != null && !enabled) {
            interactionSource.emit(PressInteraction.Cancel(press))
            onTouchCanceled()
            rippleStarted.writePress(null)
        }
    }
    // Keying on enabled rebuilds the detector whenever enabled changes.
    val clickableModifier = modifier.pointerInput(enabled) {
        detectTapGestures(
            onPress = { offset ->
                if (isPressed.readPressedState()) {
                    val press = PressInteraction.Press(offset)
                    interactionSource.emit(press)
                    rippleStarted.writePress(press)
                    onTouchDown()

                    // Suspends until the pointer lifts, returning true, or the gesture is
                    // canceled, returning false. In both cases the press is cleared before the
                    // callback runs.
                    val released = tryAwaitRelease()
                    if (released) {
                        interactionSource.emit(PressInteraction.Release(press))
                        rippleStarted.writePress(null)
                        onTouchUp()
                    } else {
                        interactionSource.emit(PressInteraction.Cancel(press))
                        rippleStarted.writePress(null)
                        onTouchCanceled()
                    }
                }
            }
        )
    }
    return content(
        isPressed.readPressedState(),
        rippleStarted.readPress() != null,
        clickableModifier,
    )
}

private fun MutableState<Boolean>.readPressedState(): Boolean = this.value

private fun MutableState<Boolean>.writePressedState(isPressed: Boolean) {
    this.value = isPressed
}

private fun MutableState<PressInteraction.Press?>.readPress(): PressInteraction.Press? = this.value

private fun MutableState<PressInteraction.Press?>.writePress(press: PressInteraction.Press?) {
    this.value = press
}
