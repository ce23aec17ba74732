/*
 * A spacing scale in dp, from 2 to 60. MediumLarge (28 dp) is larger than Large (24 dp), so choose
 * by value rather than by name order.
 */
package de.ixmevex.bentleyui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object Spacings {
    val ExtraExtraSmall: Dp = 2.dp
    val ExtraSmall: Dp = 4.dp
    val Small: Dp = 8.dp
    val SmallMedium: Dp = 12.dp
    val Medium: Dp = 16.dp
    val Large: Dp = 24.dp
    val MediumLarge: Dp = 28.dp
    val ExtraLarge: Dp = 36.dp
    val Huge: Dp = 48.dp
    val Massive: Dp = 60.dp
}
