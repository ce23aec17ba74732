/*
 * Draws the painter as the background of an otherwise empty Box, optionally tinted with a single
 * color, so the modifier alone decides its size.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter

@Composable
fun BentleyIcon(modifier: Modifier, painter: Painter, color: Color?) {
    // A null color yields a null filter, so the painter keeps its own colors.
    val colorFilter: ColorFilter? =
        color?.let {
            ColorFilter.tint(it)
        }
    Box(
        modifier =
        modifier
            .paint(painter, colorFilter = colorFilter),
    )
}
