/*
 * Draws one circular dot per pager page in a row and overlays a single active dot that slides
 * between them as the pager scrolls. Both layers sit in a centered Box. The active dot's
 * horizontal offset is derived from PagerState's current page and offset fraction, converted to
 * pixels with the shared dot size and spacing.
 */
package de.ixmevex.compose.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.Spacings
import kotlin.math.absoluteValue
import kotlin.math.sign

/**
 * Shared by the dot row and the active-dot offset math; changing either value moves both together.
 */
val dotSize: Dp = Spacings.spacing8
val dotSpacing: Dp = Spacings.spacing8

@Composable
fun BentleyPagerIndicator(
    modifier: Modifier = Modifier,
    pagerState: PagerState,
) {
    val density = LocalDensity.current
    // Pixel versions are rounded once per composition and captured by the offset lambda below.
    val dotSizePx = with(density) { dotSize.roundToPx() }

    val dotSpacingPx = with(density) { dotSpacing.roundToPx() }

    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(dotSpacing),
        ) {
            val dotModifier =
                Modifier.size(dotSize)
                    .background(
                        color = BentleyTheme.colors.pagerIndicatorDot,
                        shape = CircleShape,
                    )
            // With pageCount 0 the row is empty.
            repeat(pagerState.pageCount) { Box(modifier = dotModifier) }
        }

        val indicatorModifier =
            Modifier.offset {
                    val currentPos = pagerState.currentPage
                    val offsetFraction = pagerState.currentPageOffsetFraction
                    val clamp = offsetFraction.absoluteValue

                    // Sign picks the neighbour being scrolled toward; a zero fraction gives
                    // nextPos equal to currentPos and no movement.
                    val nextPos = pagerState.currentPage + sign(offsetFraction).toInt()

                    val totalDiff = (nextPos - currentPos).toFloat()
                    // Example: page 2 with fraction -0.25 gives nextPos 1, totalDiff -1, move
                    // 1.75.
                    val move = (totalDiff * clamp) + currentPos
                    // keep the indicator between the first and the last dot
                    val coercedPos = move.coerceIn(0f, (pagerState.pageCount - 1).coerceAtLeast(0).toFloat())

                    // Each page step shifts the dot by one dot width plus one gap, counted from the
                    // first dot: the dot starts centered, over the middle of the row.
                    IntOffset(x = ((dotSpacingPx + dotSizePx) * (coercedPos - (pagerState.pageCount - 1) / 2f)).toInt(), y = 0)
                }
                .size(dotSize, dotSize)
                .then(
                    if (pagerState.pageCount > 0) {
                        Modifier.background(color = BentleyTheme.colors.pagerIndicatorActiveDot, shape = CircleShape)
                    } else Modifier
                )

        Box(modifier = indicatorModifier)
    }
}
