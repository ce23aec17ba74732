/*
 * Fixed dp sizes for Bentley RPA layouts, with spacing mapped onto the shared Spacings scale.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley

import androidx.compose.ui.unit.dp
import de.ixmevex.bentleyui.theme.Spacings

object BentleyRpaDimensions {
    val headerHeight = 64.dp
    val iconSize = 24.dp

    /**
     * Large and Medium use extraExtraSmall and extraSmall. Small and Compact share smallMedium, so
     * they always move together.
     */
    val spacingLarge = Spacings.ExtraExtraSmall
    val spacingMedium = Spacings.ExtraSmall
    val spacingSmall = Spacings.SmallMedium
    val spacingCompact = Spacings.SmallMedium

    val strokeWidth = 1.dp
    val thinStroke = 2.dp

    val buttonSize = 51.dp
    val pulsatingBarStartPadding = spacingCompact
    val pulsatingBarTopPadding = thinStroke
    val panelWidth = 136.dp
    val panelHeight = 120.dp
    val minTouchTarget = 48.dp
    /**
     * This is derived and resolves to 24.dp; it follows minTouchTarget if that changes.
     */
    val halfTouchTarget = minTouchTarget * 0.5f

    val dividerWidth = 1.dp
    val handleHeight = 5.dp
}
