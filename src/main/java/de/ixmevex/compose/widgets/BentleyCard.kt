/*
 * Wraps caller content in a Surface that uses the theme's surface colour and a low shadow
 * elevation.
 */
package de.ixmevex.compose.widgets

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import de.ixmevex.compose.theme.BentleyElevations
import de.ixmevex.compose.theme.BentleyTheme

@Composable
fun BentleyCard(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onClick: () -> Unit = {},
    content: @Composable () -> Unit
) {
    // This Surface overload is always clickable while enabled; the default onClick does nothing.
    Surface(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        color = BentleyTheme.colors.surface,
        shadowElevation = BentleyElevations.lowElevation,
        content = content
    )
}
