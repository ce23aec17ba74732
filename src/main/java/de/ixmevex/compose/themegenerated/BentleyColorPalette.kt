/*
 * A raw palette of opaque colors, each a 32-bit ARGB value whose leading FF byte sets full alpha,
 * visible only inside this module.
 */
package de.ixmevex.compose.themegenerated

import androidx.compose.ui.graphics.Color

/**
 * Entries are addressed only by index, and paletteColor6 and paletteColor7 hold the same value, so
 * changing one leaves the other as it was.
 */
internal object BentleyColorPalette {
    val paletteColor1 = Color(0xFFC1CDC9)
    val paletteColor2 = Color(0xFF7F988F)
    val paletteColor3 = Color(0xFF335B4C)
    val paletteColor4 = Color(0xFF032200)
    val paletteColor5 = Color(0xFF94C11D)
    val paletteColor6 = Color(0xFFFFFFFF)
    val paletteColor7 = Color(0xFFFFFFFF)
    val paletteColor8 = Color(0xFFF7F7F7)
    val paletteColor9 = Color(0xFFF2F2F2)
    val paletteColor10 = Color(0xFFEBECED)
    val paletteColor11 = Color(0xFFDADADA)
    val paletteColor12 = Color(0xFFB1B1B1)
    val paletteColor13 = Color(0xFF919191)
    val paletteColor14 = Color(0xFF000000)
    val paletteColor15 = Color(0xFF333333)
    val paletteColor16 = Color(0xFF4D4D4D)
    val paletteColor17 = Color(0xFF424242)
    val paletteColor18 = Color(0xFFFC62F7)
    val paletteColor19 = Color(0xFFE44A51)
    val paletteColor20 = Color(0xFFFF0000)
    val paletteColor21 = Color(0xFFE68F00)
}
