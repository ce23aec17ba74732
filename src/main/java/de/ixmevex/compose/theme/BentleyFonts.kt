/*
 * Builds one FontFamily from four bundled font resources, each registered under its own weight, so
 * that text asking for one of those weights is drawn with the matching face.
 */
package de.ixmevex.compose.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import de.ixmevex.compose.R

object BentleyFonts {
    val fontFamily: FontFamily = FontFamily(
        Font(R.font.light, FontWeight.Light),
        Font(R.font.regular, FontWeight.Normal),
        Font(R.font.semibold, FontWeight.SemiBold),
        Font(R.font.bold, FontWeight.Bold)
    )
}
