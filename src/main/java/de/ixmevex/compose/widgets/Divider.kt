/*
 * Draws a colored bar of the given height across the full available width in the theme's divider
 * color, with optional start and end insets. The modifier order matters: padding comes before the
 * width, height and background, so any indent leaves unpainted space rather than widening the bar.
 */
package de.ixmevex.compose.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.ixmevex.compose.theme.BentleyTheme

/** The default thickness used for [Divider]. */
val thickness = 1.dp

/**
 * A thin horizontal line (similar to Material's `Divider`), optionally indented from the start and/or end edge.
 *
 * Uses [thickness] as the line height (1.dp by default).
 */
@Composable
fun Divider(
    modifier: Modifier = Modifier,
    thickness: Dp = de.ixmevex.compose.widgets.thickness,
    startIndent: Dp = 0.dp,
    endIndent: Dp = 0.dp,
) {
    Box(
        modifier = modifier
            .then(
                if (startIndent != 0.dp || endIndent != 0.dp) {
                    // Because background comes later in the chain, it paints only inside this
                    // padding, so a startIndent of 16.dp leaves 16.dp of empty space before the
                    // line begins.
                    Modifier.padding(start = startIndent, end = endIndent)
                } else {
                    // When both indents are zero, an empty Modifier is chained, so no padding node
                    // is added at all.
                    Modifier
                },
            )
            .fillMaxWidth()
            .height(thickness)
            .background(BentleyTheme.colors.divider),
    )
}
