/*
 * Draws thin horizontal and vertical rules filled with the theme's secondary colour. Each rule is
 * a Box that fills the full span of its parent on one axis and takes the given thickness on the
 * other. Optional indents inset the coloured bar from its two ends.
 */
package de.ixmevex.bentleyui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.ixmevex.bentleyui.theme.BentleyTheme

/** Default divider thickness. */
val DividerThickness: Dp = 1.dp

@Composable
fun HorizontalDivider(
    modifier: Modifier = Modifier,
    thickness: Dp = DividerThickness,
    startIndent: Dp = 0.dp,
    endIndent: Dp = 0.dp,
) {
    // The caller's modifier comes first, then padding, then fillMaxWidth and background, so the
    // padding shrinks the painted area. For example, with a 300dp parent, startIndent 16dp and
    // endIndent 8dp, the bar is 276dp wide.
    Box(
        modifier = modifier
            .then(
                if (startIndent != 0.dp || endIndent != 0.dp) {
                    Modifier.padding(start = startIndent, end = endIndent)
                } else {
                    // With both indents at zero, the empty Modifier is chained, so no padding step
                    // is added.
                    Modifier
                },
            )
            .fillMaxWidth()
            .height(thickness)
            .background(BentleyTheme.colors.dividerColor),
    )
}

@Composable
fun VerticalDivider(
    modifier: Modifier = Modifier,
    thickness: Dp = DividerThickness,
    topIndent: Dp = 0.dp,
    bottomIndent: Dp = 0.dp,
) {
    // This mirrors the horizontal case on the other axis: padding before fillMaxHeight insets the
    // bar from top and bottom, so a 200dp parent with 10dp indents on each side gives a 180dp bar.
    Box(
        modifier = modifier
            .then(
                if (topIndent != 0.dp || bottomIndent != 0.dp) {
                    Modifier.padding(top = topIndent, bottom = bottomIndent)
                } else {
                    Modifier
                },
            )
            .fillMaxHeight()
            .width(thickness)
            .background(BentleyTheme.colors.dividerColor),
    )
}
