/*
 * Spacing scale from xxxs up to doublexxxl, set on RPATheme together with RpaDimensions.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.theme

import androidx.compose.ui.unit.Dp

data class RpaSpacings(
    val xxxs: Dp,
    val xxs: Dp,
    val xs: Dp,
    val s: Dp,
    val m: Dp,
    val l: Dp,
    val xl: Dp,
    val xxl: Dp,
    val xxxl: Dp,
    val doublexxxl: Dp
)
