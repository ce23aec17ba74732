/*
 * Bundles the painter, optional tint and optional background painter that a progress spinner
 * button draws as its icon.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter

data class ProgressSpinnerButtonIcon(
    val iconPainter: Painter,
    val iconTint: Color?,
    val iconBackgroundPainter: Painter?
)
