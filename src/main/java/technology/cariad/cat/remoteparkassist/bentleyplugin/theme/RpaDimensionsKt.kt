/*
 * Static composition local for RpaDimensions; reading it with no provider throws
 * IllegalStateException.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.theme

import androidx.compose.runtime.staticCompositionLocalOf

val LocalRpaDimensions = staticCompositionLocalOf { defaultRpaDimensions() }

private fun defaultRpaDimensions(): RpaDimensions {
    error("No RpaDimensions provided!")
}
