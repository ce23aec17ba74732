/*
 * Draws a drawable resource as a Material3 icon, choosing between the caller's tint and the
 * theme's untinted icon color before handing painter, description, modifier and color to Icon.
 */
package de.ixmevex.compose.widgets

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import de.ixmevex.compose.theme.BentleyTheme

/**
 * A simple icon component that displays a drawable resource.
 *
 * @param id The drawable resource ID
 * @param modifier Modifier to be applied to the icon
 * @param tint The color to tint the icon with (defaults to the theme's icon tint)
 * @param useTint Whether [tint] is applied; otherwise the theme's untinted icon color is used
 * @param contentDescription Text used by accessibility services to describe what this icon represents.
 *                 This should be null only if the icon is purely decorative.
 */
@Composable
fun BentleyIcon(
    id: Int,
    modifier: Modifier = Modifier,
    tint: Color = BentleyTheme.colors.iconTint,
    useTint: Boolean = true,
    contentDescription: String? = null
) {
    // Shadows the parameter so the rest of the body sees the resolved color: with useTint false,
    // any tint passed by the caller is ignored.
    val tint = if (useTint) tint else BentleyTheme.colors.iconUntinted

    // The resolved color is always passed as the tint, including in the untinted case.
    Icon(
        painter = painterResource(id = id),
        contentDescription = contentDescription,
        modifier = modifier,
        tint = tint
    )
}
