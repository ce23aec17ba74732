/*
 * Draws a drawable resource as a Material icon tinted with the given color, which is the theme's
 * primary color by default, or with the theme's disabled color when enabled is false.
 */
package de.ixmevex.bentleyui.components

import androidx.annotation.DrawableRes
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import de.ixmevex.bentleyui.theme.BentleyTheme

@Composable
fun BentleyIcon(
    @DrawableRes id: Int,
    modifier: Modifier = Modifier,
    color: Color = BentleyTheme.colors.primaryColor,
    enabled: Boolean = true,
) {
    // contentDescription is null, so accessibility services treat the icon as decorative; the
    // enclosing control has to describe it.
    Icon(
        painter = painterResource(id = id),
        contentDescription = null,
        modifier = modifier,
        tint = if (enabled) color else BentleyTheme.colors.disabledColor,
    )
}
