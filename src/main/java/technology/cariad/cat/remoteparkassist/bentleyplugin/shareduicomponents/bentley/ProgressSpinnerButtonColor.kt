/*
 * Pairs the spinner's stroke color with its track color.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley

import androidx.compose.ui.graphics.Color

data class ProgressSpinnerButtonColor(
    val spinnerColor: Color,
    val trackColor: Color,
)
