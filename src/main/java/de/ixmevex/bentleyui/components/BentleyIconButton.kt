/*
 * Renders a tappable icon as a centered Box that handles clicks and sets the touch-target size,
 * with BentleyIcon drawn inside it. The enabled flag goes to both parts, so a disabled button
 * ignores clicks and also loses its normal tint.
 */
package de.ixmevex.bentleyui.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Indication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.ixmevex.bentleyui.theme.BentleyTheme
import de.ixmevex.bentleyui.theme.LocalBentleyIndication

/**
 * size defaults to 48.dp, which makes the touch area a fixed square; passing null leaves the
 * bounds to the caller's modifier alone. A null iconSize leaves the icon at its own default size.
 */
@Composable
fun BentleyIconButton(
    @DrawableRes id: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    color: Color = BentleyTheme.colors.primaryColor,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    indication: Indication? = LocalBentleyIndication.current,
    enabled: Boolean = true,
    size: Dp? = 48.dp,
    iconSize: Dp? = null,
) {
    // size is applied before clickable, so the click region and the indication cover the whole
    // sized square, not just the icon; Role.Button gives it button semantics.
    Box(
        modifier =
            (size?.let { modifier.size(it) } ?: modifier).clickable(
                interactionSource = interactionSource,
                indication = indication,
                enabled = enabled,
                onClickLabel = null,
                role = Role.Button,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // A fresh Modifier is used here, so the caller's modifier affects only the outer Box.
        BentleyIcon(
            id = id,
            modifier = (iconSize?.let { Modifier.size(it) } ?: Modifier),
            color = color,
            enabled = enabled,
        )
    }
}
