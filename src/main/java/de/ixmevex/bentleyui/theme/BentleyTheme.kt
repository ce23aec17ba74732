/*
 * Reads the semantic color set provided through LocalBentleyColors; because it is
 * ReadOnlyComposable, it can be called only during composition.
 */
package de.ixmevex.bentleyui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

object BentleyTheme {
    val colors: BentleySemanticColors
        @Composable
        @ReadOnlyComposable
        get() = LocalBentleyColors.current
}
