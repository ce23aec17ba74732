/*
 * Bundles four font resources into one FontFamily keyed by weight, so a text style selects a file
 * just by setting FontWeight to Light, Normal, SemiBold or Bold.
 */
package de.ixmevex.bentleyui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import de.ixmevex.bentleyui.R

object BentleyFonts {
    val fontFamily = FontFamily(
        Font(R.font.light, FontWeight.Light),
        Font(R.font.regular, FontWeight.Normal),
        Font(R.font.semibold, FontWeight.SemiBold),
        Font(R.font.bold, FontWeight.Bold),
    )
}
