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
        Font(R.font.resComposeFont2, FontWeight.b()),
        Font(R.font.resComposeFont3, FontWeight.d()),
        Font(R.font.resComposeFont4, FontWeight.e()),
        Font(R.font.resComposeFont1, FontWeight.a())
    )
}
