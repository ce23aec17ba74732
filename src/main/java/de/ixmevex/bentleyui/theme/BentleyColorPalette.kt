/*
 * Fixed brand color constants that the light and dark semantic color sets pick from by name.
 */
package de.ixmevex.bentleyui.theme

import androidx.compose.ui.graphics.Color

/**
 * Each value is written as 0xAARRGGBB; the leading FF makes every entry fully opaque, and
 * transparency is added later with copy(alpha).
 */
object BentleyColorPalette {
    val DeepTeal = Color(0xFF335B4C)
    val PaleSage = Color(0xFFC1CDC9)
    val Olive = Color(0xFF7F988F)
    val DarkGreen = Color(0xFF032200)
    val White = Color(0xFFFFFFFF)
    val LightGrey = Color(0xFFF7F7F7)
    val Cyan = Color(0xFFF2F2F2)
    val PaleGrey = Color(0xFFEBECED)
    val Silver = Color(0xFFDADADA)
    val MediumGrey = Color(0xFFB1B1B1)
    val Grey = Color(0xFF919191)
    val DarkGrey = Color(0xFF4D4D4D)
    val Charcoal = Color(0xFF333333)
    val Black = Color(0xFF000000)
    val Green = Color(0xFF94C11D)
    val LightSlate = Color(0xFFE44A51)
    val Orange = Color(0xFFE68F00)
    val Pink = Color(0xFFFC62F7)
    val Red = Color(0xFFFF0000)
}
