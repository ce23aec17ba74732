/*
 * The colour roles a theme colour set fills (BentleyLightColors, BentleyDarkColors) and that the
 * components read through BentleyTheme.colors.
 */
package de.ixmevex.bentleyui.theme

import androidx.compose.ui.graphics.Color

interface BentleySemanticColors {
    val primaryColor: Color
    val borderColor: Color
    val backgroundColor: Color
    val textPrimaryColor: Color
    val onSurfaceColor: Color
    val overlayColor: Color
    val dividerColor: Color
    val secondaryTextColor: Color
    val textColor: Color
    val disabledColor: Color
    val iconColor: Color
    val surfaceColor: Color
    val accentColor: Color
    val successColor: Color
    val onPrimaryColor: Color
}
