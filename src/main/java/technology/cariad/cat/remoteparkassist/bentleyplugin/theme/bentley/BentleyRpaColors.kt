/*
 * Fixed Compose colors for Bentley RPA surfaces. translucentColor keeps its RGB but takes alpha
 * 0.6.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley

import androidx.compose.ui.graphics.Color

object BentleyRpaColors {
    val surfaceColor = Color(0xFFEBECED)
    val translucentColor = Color(0xFF94C11D).copy(alpha = 0.6f)
    val borderColor = Color(0xFFEBECED)
    val secondaryColor = Color(0xFFDADADA)
    val transparentColor = Color.Transparent
}
