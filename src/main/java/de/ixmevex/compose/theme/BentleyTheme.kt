/*
 * Exposes the semantic alphas and colors supplied through composition locals; the getters are
 * composable, so each read returns the value from the nearest enclosing provider.
 */
package de.ixmevex.compose.theme

import androidx.compose.runtime.Composable
import de.ixmevex.compose.themegenerated.BentleySemanticAlphas
import de.ixmevex.compose.themegenerated.BentleySemanticColors

object BentleyTheme {

    @get:Composable
    val alphas: BentleySemanticAlphas
        get() = LocalBentleySemanticAlphas.current

    @get:Composable
    val colors: BentleySemanticColors
        get() = LocalBentleySemanticColors.current
}
