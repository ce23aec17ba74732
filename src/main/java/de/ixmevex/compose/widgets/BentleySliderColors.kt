/*
 * Holds the eight colours a slider needs and picks one by state: the thumb by an enabled flag, the
 * track by enabled and active together. tickColor maps its flag to the active or inactive tick
 * colour, not to a disabled one. The selectors only read constructor values.
 */
package de.ixmevex.compose.widgets

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Colors configuration for BentleySlider components.
 */
class BentleySliderColors(
    val thumbColor: Color,
    val activeTrackColor: Color,
    val inactiveTrackColor: Color,
    val disabledThumbColor: Color,
    val disabledActiveTrackColor: Color,
    val disabledInactiveTrackColor: Color,
    val activeTickColor: Color,
    val inactiveTickColor: Color
) {
    /**
     * Returns the thumb color based on whether the thumb is enabled.
     */
    @Composable
    fun thumbColor(enabled: Boolean): Color = if (enabled) thumbColor else disabledThumbColor

    /**
     * Returns the tick color based on whether the tick is enabled.
     */
    @Composable
    fun tickColor(enabled: Boolean): Color = if (enabled) activeTickColor else inactiveTickColor

    /**
     * Returns the track color based on whether the track is enabled and active.
     */
    @Composable
    fun trackColor(enabled: Boolean, active: Boolean): Color = if (enabled) {
        // Enabled is checked first; active then chooses within the enabled pair, and otherwise
        // within the disabled pair.
        if (active) activeTrackColor else inactiveTrackColor
    } else {
        if (active) disabledActiveTrackColor else disabledInactiveTrackColor
    }
}
