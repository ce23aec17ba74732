/*
 * Supplies the default BentleySliderColors for a slider, filling each of its eight colors from
 * BentleyTheme.colors unless the caller passes its own value.
 */
package de.ixmevex.compose.widgets

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import de.ixmevex.compose.theme.BentleyTheme

// Default colors for the Bentley slider, taken from the current BentleyTheme.
object BentleySliderDefaults {
    /**
     * Must run inside composition because the defaults read BentleyTheme.colors, and overriding
     * one argument leaves the rest themed. Several slots share a theme color: inactive ticks, the
     * disabled thumb and the disabled inactive track all take sliderInactiveTrack, and the
     * disabled active track gets the same sliderActiveTrack as the enabled one.
     */
    @Composable
    fun sliderColors(
        thumbColor: Color = BentleyTheme.colors.sliderThumb,
        activeTrackColor: Color = BentleyTheme.colors.sliderActiveTrack,
        inactiveTrackColor: Color = BentleyTheme.colors.sliderInactiveTrack,
        activeTickColor: Color = BentleyTheme.colors.sliderActiveTick,
        inactiveTickColor: Color = BentleyTheme.colors.sliderInactiveTrack,
        disabledThumbColor: Color = BentleyTheme.colors.sliderInactiveTrack,
        disabledActiveTrackColor: Color = BentleyTheme.colors.sliderActiveTrack,
        disabledInactiveTrackColor: Color = BentleyTheme.colors.sliderInactiveTrack,
    ): BentleySliderColors =
        BentleySliderColors(
            thumbColor = thumbColor,
            activeTrackColor = activeTrackColor,
            inactiveTrackColor = inactiveTrackColor,
            activeTickColor = activeTickColor,
            inactiveTickColor = inactiveTickColor,
            disabledThumbColor = disabledThumbColor,
            disabledActiveTrackColor = disabledActiveTrackColor,
            disabledInactiveTrackColor = disabledInactiveTrackColor,
        )
}
