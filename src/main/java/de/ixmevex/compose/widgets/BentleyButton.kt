/*
 * Draws a full-width or toolbar-sized button whose background and border colours animate toward
 * the values that buttonType gives for the current enabled and pressed state. The
 * interactionSource is shared between clickable and collectIsPressedAsState. The same touches that
 * drive the indication therefore also switch the colours. While loading, the button ignores clicks
 * and shows a progress indicator in place of its icon and label.
 */
package de.ixmevex.compose.widgets

import androidx.annotation.DrawableRes
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Indication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.theme.horizontalPadding12
import de.ixmevex.compose.theme.verticalPadding8

@Composable
fun BentleyButton(
    onClick: () -> Unit,
    text: String,
    modifier: Modifier = Modifier,
    @DrawableRes
    icon: Int? = null,
    buttonType: BentleyButton = BentleyButton.Primary,
    enabled: Boolean = true,
    loading: Boolean = false,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    indication: Indication? = buttonType.indication
) {

    // Only the Toolbar type wraps its content width; every other type fills the width it is
    // offered. This modifier goes on the inner Row, so the caller's modifier still sizes the
    // Surface.
    val sizeModifier = if (buttonType == BentleyButton.Toolbar) {
        Modifier.wrapContentWidth()
    } else {
        Modifier.fillMaxWidth()
    }

    // If the caller supplies its own interactionSource, presses it reports also change the
    // colours.
    val isPressed by interactionSource.collectIsPressedAsState()

    // Loading counts as disabled for the colours. For example, enabled=true with loading=true
    // passes enabled=false here and in the border colour below.
    val backgroundColor by animateColorAsState(
        targetValue = buttonType.backgroundColor(
            enabled = enabled && !loading,
            isPressed = isPressed
        ),
        label = ""
    )

    val borderColor by animateColorAsState(
        targetValue = buttonType.borderColor(
            enabled = enabled && !loading,
            isPressed = isPressed
        ),
        label = ""
    )

    // clickable uses the same enabled && !loading test as the colours, so onClick never fires
    // while the button is disabled or loading.
    Surface(
        modifier = modifier
            .semantics { role = Role.Button }
            .clickable(
                interactionSource = interactionSource,
                indication = indication,
                enabled = enabled && !loading,
                onClick = onClick,
            ),
        color = backgroundColor,
        border = BorderStroke(1.dp, borderColor),
    ) {
        Row(
            modifier = sizeModifier
                .horizontalPadding12()
                .verticalPadding8(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {

            // Unlike the background and border, the content colour is picked from enabled and
            // isPressed without the loading flag.
            val contentColor = buttonType.contentColor(enabled, isPressed)
            // Loading replaces both the icon and the text, so only the indicator is drawn.
            if (loading) {
                BentleyCircularProgressIndicator(
                    modifier = Modifier.padding(horizontal = Spacings.spacing12),
                    color = contentColor
                )
            } else {
                // With a null icon the spacer is skipped too, and the text starts right at the
                // padding edge.
                icon?.let {
                    BentleyIcon(it, tint = contentColor)
                    HorizontalSpacerS()
                }
                // Labels longer than two lines are cut off at maxLines = 2.
                BentleyStringText(
                    text = text,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    typography = buttonType.typography.withColor(contentColor),
                )
            }
        }
    }
}
