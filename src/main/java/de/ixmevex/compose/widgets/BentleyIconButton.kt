/*
 * Wraps a BentleyIcon in a fixed-size, centered, clickable Box that acts as an accessible button.
 * The enabled flag drives both the click handling and the icon's own enabled state, so a disabled
 * button neither reacts to clicks nor looks active.
 */
package de.ixmevex.compose.widgets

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
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.localIndication

/**
 * [BentleyIconButton] displays a [BentleyIcon] within a clickable container that follows
 * Bentley's Theme.
 *
 * @param icon the drawable resource of the icon.
 * @param onClick called when the button is clicked.
 * @param modifier the modifier for the button.
 * @param color the color of the icon.
 * @param interactionSource a hoisted [MutableInteractionSource] for observing and emitting
 * interactions for this button.
 * @param indication the indication shown on interactions.
 * @param enabled controls the enabled state of the button. When `false`, this button will not be
 * clickable
 * @param buttonSize the size of the button.
 * @param iconSize the size of the icon, if set.
 * @param contentDescription Assigns semantics / contentDescription to the icon.
 */
@Composable
fun BentleyIconButton(
    @DrawableRes icon: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    color: Color = BentleyTheme.colors.iconColor,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    indication: Indication = localIndication.current,
    enabled: Boolean = true,
    buttonSize: Dp = 48.dp,
    iconSize: Dp? = null,
    contentDescription: String,
) {
    // The caller's modifier comes first, then clickable, then size, so the indication and touch
    // area cover the whole buttonSize square (48 dp by default), not only the icon; Role.Button
    // gives accessibility services button semantics.
    Box(
        modifier = modifier
            .clickable(
                interactionSource = interactionSource,
                indication = indication,
                enabled = enabled,
                role = Role.Button,
                onClick = onClick,
            )
            .size(size = buttonSize),
        contentAlignment = Alignment.Center,
    ) {
        // Without iconSize the icon gets a bare Modifier and keeps the size BentleyIcon picks;
        // with iconSize, e.g. 24 dp, it is sized explicitly and centered inside the larger button
        // box.
        BentleyIcon(
            id = icon,
            modifier = iconSize?.let { Modifier.size(size = it) } ?: Modifier,
            tint = if (enabled) color else BentleyTheme.colors.disabled,
            contentDescription = contentDescription,
        )
    }
}
