/*
 * Defines this theme's single RpaSpacings value, which getSpacings returns unchanged on every
 * call.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley

import androidx.compose.ui.unit.dp
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.RpaSpacings

/**
 * Sorted by size the values run 4 (xxxs), 8, 12, 16 (s), 20, 24, 32, 44 (xxl), 60 and 120
 * (doublexxxl); the arguments are not listed in size order.
 */
private val spacings = RpaSpacings(
        xxs = 8.dp,
        xxxs = 4.dp,
        xs = 12.dp,
        m = 20.dp,
        l = 24.dp,
        xl = 32.dp,
        xxxl = 60.dp,
        doublexxxl = 120.dp,
        xxl = 44.dp,
        s = 16.dp,
    )

internal fun getSpacings(): RpaSpacings {
    return spacings
}
