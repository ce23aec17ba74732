/*
 * Static composition local for RpaSpacings; reading it with no provider throws
 * IllegalStateException.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.theme

import androidx.compose.runtime.staticCompositionLocalOf

val LocalRpaSpacings = staticCompositionLocalOf { defaultRpaSpacings() }

private fun defaultRpaSpacings(): RpaSpacings {
    error("No RpaSpacings provided!")
}
