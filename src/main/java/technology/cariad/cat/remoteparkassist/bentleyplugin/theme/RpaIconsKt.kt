/*
 * Provides RpaIcons through a tracked composition local that throws when no set is provided.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.theme

import androidx.compose.runtime.compositionLocalOf

val LocalRpaIcons = compositionLocalOf { defaultRpaIcons() }

private fun defaultRpaIcons(): RpaIcons {
    error("No RpaIcons provided!")
}
