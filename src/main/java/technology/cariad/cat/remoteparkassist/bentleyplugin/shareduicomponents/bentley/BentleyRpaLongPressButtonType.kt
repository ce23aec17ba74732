package technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley

import de.ixmevex.bentleyui.components.BentleyButton
import kotlin.time.Duration

/** Button behaviour types for the long-press / touch-up-down buttons. */
sealed interface BentleyRpaLongPressButtonType {
    /**
     * A long-press button with press callbacks and callbacks for an accepted or
     * not accepted click, using [minPressDuration] as the minimum press duration.
     */
    data class LongPressToActionButton(
        val onPressStart: () -> Unit = {},
        val onPressStop: () -> Unit = {},
        val onClickAccepted: () -> Unit = {},
        val onClickNotAccepted: () -> Unit = {},
        val minPressDuration: Duration = longPressDuration,
    ) : BentleyRpaLongPressButtonType

    /**
     * A plain touch-up/down button.
     */
    data class TouchUpDownButton(
        val displayTouchVisuals: Boolean = true,
        val buttonStyle: BentleyButton,
        val onTouchDown: () -> Unit = {},
        val onTouchUp: () -> Unit = {},
        val onTouchCanceled: () -> Unit = {},
    ) : BentleyRpaLongPressButtonType
}
