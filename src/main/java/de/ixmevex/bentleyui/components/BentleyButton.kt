/*
 * Renders the app's styled button: a clickable Surface whose background and border colours animate
 * between the colours the chosen style gives for its enabled and pressed state. One interaction
 * source is shared between the click handling and the pressed-state reader, so press feedback
 * reaches the colours and the content. Loading counts as disabled for clicks and container
 * colours, and the private content composable then swaps the icon and label for a progress
 * indicator.
 */
package de.ixmevex.bentleyui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Indication
import androidx.compose.foundation.combinedClickable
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.ixmevex.bentleyui.theme.Spacings
import de.ixmevex.bentleyui.theme.paddingHorizontalSmallMedium
import de.ixmevex.bentleyui.theme.paddingVerticalSmallMedium

@Composable
fun BentleyButton(
    onClick: () -> Unit,
    text: String,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    iconRes: Int? = null,
    style: BentleyButton = BentleyButton.Primary,
    enabled: Boolean = true,
    loading: Boolean = false,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    indication: Indication = style.indication()
) {
    // Width behaviour of the inner row; the outer modifier is applied to the surface
    val buttonModifier = if (style == BentleyButton.Toolbar) {
        // Toolbar buttons shrink to their content; every other style stretches across the width it
        // is given.
        Modifier.wrapContentWidth()
    } else {
        Modifier.fillMaxWidth()
    }

    // This is the same source handed to combinedClickable below, so presses made through the click
    // handler are what flip this flag.
    val isPressed by interactionSource.collectIsPressedAsState()
    // Loading blocks clicks: enabled = true with loading = true gives isEnabled = false.
    val isEnabled = enabled && !loading

    // Colour changes from enabling or pressing fade to the new target instead of jumping.
    val backgroundColorAnimation by animateColorAsState(
        targetValue = style.containerColor(isEnabled, isPressed),
        label = ""
    )
    val borderColorAnimation by animateColorAsState(
        targetValue = style.outlineColor(isEnabled, isPressed),
        label = ""
    )

    // The caller's modifier comes before combinedClickable, so its size and padding also bound the
    // touch area.
    Surface(
        color = backgroundColorAnimation,
        border = BorderStroke(1.dp, borderColorAnimation),
        modifier = modifier
            .combinedClickable(
                interactionSource = interactionSource,
                indication = indication,
                enabled = isEnabled,
                role = Role.Button,
                onLongClick = onLongClick,
                onClick = onClick,
            )
    ) {
        // The raw enabled flag is passed, not isEnabled, so content colour ignores the loading
        // state.
        BentleyButtonContent(
            buttonModifier,
            style,
            enabled,
            loading,
            iconRes,
            text,
            isPressed,
        )
    }
}

@Composable
private fun BentleyButtonContent(
    buttonModifier: Modifier,
    style: BentleyButton,
    enabled: Boolean,
    loading: Boolean,
    iconRes: Int?,
    text: String,
    isPressed: Boolean,
) {
    // Icon, spinner and text all take this one colour, so they change together on press.
    val contentColor = style.contentColor(enabled, isPressed)

    return Row(
        modifier = buttonModifier
            .paddingVerticalSmallMedium()
            .paddingHorizontalSmallMedium(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // While loading, only the spinner is shown, so the label and icon disappear.
        if (loading) {
            BentleyCircularProgressIndicator(
                Modifier.padding(horizontal = Spacings.SmallMedium),
                color = contentColor
            )
        } else {
            // The spacer is added only with an icon, so text-only buttons have no leading gap.
            iconRes?.let {
                BentleyIcon(
                    id = it,
                    color = contentColor
                )
                HorizontalSpacerS()
            }
            // Long labels wrap to a second line and are cut off after it.
            BentleyText(
                text = text,
                textAlign = TextAlign.Center,
                maxLines = 2,
                typography = style.typography().withColor(contentColor)
            )
        }
    }
}
