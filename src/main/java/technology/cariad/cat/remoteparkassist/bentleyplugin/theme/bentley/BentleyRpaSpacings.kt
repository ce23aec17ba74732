/*
 * Defines this theme's single RpaSpacings value, which getSpacings returns unchanged on every
 * call.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley

import androidx.compose.ui.unit.dp
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.RpaSpacings

/**
 * Sorted by size the values run 4, 8, 12, 16 (extraSmall), 20, 24, 32, 44 (largePlus), 60 and 120,
 * so the argument order is not the size order.
 */
private val spacings = RpaSpacings(
        forTextGap = 8.dp,
        forTextGapMin = 4.dp,
        forTextGapMax = 12.dp,
        small = 20.dp,
        smallPlus = 24.dp,
        normal = 32.dp,
        large = 60.dp,
        extraLarge = 120.dp,
        largePlus = 44.dp,
        extraSmall = 16.dp,
    )

internal fun getSpacings(): RpaSpacings {
    return spacings
}
