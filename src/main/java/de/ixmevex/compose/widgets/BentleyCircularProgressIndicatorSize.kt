/*
 * Defines size presets for the spinner. Each preset bundles the canvas diameter, the stroke width
 * and whether the label may be shown.
 */
package de.ixmevex.compose.widgets

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

sealed class BentleyCircularProgressIndicatorSize(
        val diameter: Dp,
        val foregroundStrokeWidth: Dp,
        val showProgressText: Boolean) {
    data object Small :
            BentleyCircularProgressIndicatorSize(
                    diameter = 24.dp,
                    foregroundStrokeWidth = 2.dp,
                    showProgressText = false)

    /**
     * The caller picks the diameter. The stroke width and label flag default to the same values as
     * Small.
     */
    class Custom(
            diameter: Dp,
            foregroundStrokeWidth: Dp = 2.dp,
            showProgressText: Boolean = false
    ) :
            BentleyCircularProgressIndicatorSize(diameter = diameter, foregroundStrokeWidth = foregroundStrokeWidth, showProgressText = showProgressText)
}
