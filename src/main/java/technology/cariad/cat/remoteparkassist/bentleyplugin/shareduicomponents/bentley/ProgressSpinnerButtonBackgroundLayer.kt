/*
 * Groups the fill color, an optional overlay color, the padding and the shape that style a spinner
 * button's background.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

data class ProgressSpinnerButtonBackgroundLayer(
    val color: Color, val overlay: Color?, val padding: PaddingValues, val shape: Shape,
)
