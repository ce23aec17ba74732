/*
 * Static composition local for RpaColorScheme; reading it with no provider throws
 * IllegalStateException.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.theme

import androidx.compose.runtime.staticCompositionLocalOf

val LocalRpaColorScheme = staticCompositionLocalOf { defaultRpaColorScheme() }

private fun defaultRpaColorScheme(): RpaColorScheme {
    error("No RpaColorScheme provided!")
}
