/*
 * Provides the theme to the composables inside AppTheme (also called as Theme): the light or dark
 * colour set (dark when the system is in dark mode) and its alphas through
 * LocalBentleySemanticColors and LocalBentleySemanticAlphas, read by BentleyTheme, and the press
 * indication of the clickable widgets through localIndication.
 */
package de.ixmevex.compose.theme

import androidx.compose.foundation.Indication
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import de.ixmevex.compose.themegenerated.BentleyColors
import de.ixmevex.compose.themegenerated.BentleyDarkAlphas
import de.ixmevex.compose.themegenerated.BentleyLightAlphas
import de.ixmevex.compose.themegenerated.BentleySemanticAlphas
import de.ixmevex.compose.themegenerated.BentleySemanticColors

val LocalBentleySemanticColors = staticCompositionLocalOf<BentleySemanticColors> { BentleyColors.Light }

val LocalBentleySemanticAlphas = staticCompositionLocalOf<BentleySemanticAlphas> { BentleyLightAlphas }

val localIndication = staticCompositionLocalOf<Indication> { ripple() }

@Composable
fun AppTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    CompositionLocalProvider(
        LocalBentleySemanticColors provides if (darkTheme) BentleyColors.Dark else BentleyColors.Light,
        LocalBentleySemanticAlphas provides if (darkTheme) BentleyDarkAlphas else BentleyLightAlphas,
        content = content,
    )
}

@Composable
fun Theme(content: @Composable () -> Unit) = AppTheme(content = content)
