/*
 * Provides the theme to the composables inside BaseTheme: the light or dark colour set (dark when
 * the system is in dark mode) through LocalBentleyColors, and the press indication the clickable
 * components use through LocalBentleyIndication.
 */
package de.ixmevex.bentleyui.theme

import androidx.compose.foundation.Indication
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf

val LocalBentleyColors = staticCompositionLocalOf<BentleySemanticColors> { BentleyLightColors }

val LocalBentleyIndication = staticCompositionLocalOf<Indication?> { ripple() }

@Composable
fun BaseTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    CompositionLocalProvider(
        LocalBentleyColors provides if (darkTheme) BentleyDarkColors else BentleyLightColors,
        content = content,
    )
}
