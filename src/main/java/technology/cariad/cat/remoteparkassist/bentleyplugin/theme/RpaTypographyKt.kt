/*
 * Exposes the typography through a composition local whose default throws, so any composable
 * reading it must sit under a provider.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

internal val LocalRpaTypography: ProvidableCompositionLocal<RpaTypography> =
    compositionLocalOf { defaultRpaTypography() }

// Fails when no typography was provided to the composition.
private fun defaultRpaTypography(): RpaTypography = error("No RpaTypography provided!")
