/*
 * Fixed presets for the circular indicator. Each one sets the ring diameter, the stroke width and
 * whether the progress text is rendered.
 */
package de.ixmevex.bentleyui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import de.ixmevex.bentleyui.theme.Spacings

sealed class BentleyCircularProgressIndicatorSize(
    val diameter: Dp,
    val foregroundStrokeWidth: Dp,
    val showProgressText: Boolean
) {
    /**
     * This preset ignores any progress text passed to the indicator.
     */
    data object Small: BentleyCircularProgressIndicatorSize(
        diameter = Spacings.Large,
        foregroundStrokeWidth = Spacings.ExtraExtraSmall,
        showProgressText = false
    )

    /**
     * The full-screen indicator also reads this diameter to size its center image.
     */
    data object Large: BentleyCircularProgressIndicatorSize(
        diameter = 178.dp,
        foregroundStrokeWidth = Spacings.ExtraExtraSmall,
        showProgressText = true
    )
}
