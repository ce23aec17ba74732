/*
 * Draws a full-screen modal alert. A scrim dismisses the alert on any tap around a card that holds
 * a title, a centered message, optional custom content and up to three buttons. Taps on the card
 * itself are swallowed, so only the scrim dismisses. The non-null buttons sit side by side when
 * there are at most two and stacking is off; otherwise they sit in a vertical column. A button
 * without its own onClick falls back to onDismiss, and the function keeps no visibility state, so
 * the caller decides when it is shown.
 */
package de.ixmevex.bentleyui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import de.ixmevex.bentleyui.theme.BentleyTheme
import de.ixmevex.bentleyui.theme.BentleyTypography
import de.ixmevex.bentleyui.theme.Spacings
import de.ixmevex.bentleyui.theme.paddingHorizontalMedium

/**
 * Modal dialog, which displays a title, message and buttons.
 *
 * @param title title of the dialog
 * @param message message of the dialog
 * @param modifier modifier
 * @param firstButton first button of the dialog
 * @param secondButton second button of the dialog
 * @param thirdButton third button of the dialog
 * @param stacked buttons stacked in vertical columns
 * @param content some additional content in the middle of the card
 * @param onDismiss lambda executed on dismiss of the dialog
 */
@Composable
public fun BentleyAlertDialog(
    title: String,
    message: String,
    modifier: Modifier = Modifier,
    firstButton: DialogButton? = null,
    secondButton: DialogButton? = null,
    thirdButton: DialogButton? = null,
    stacked: Boolean = false,
    content: (@Composable () -> Unit)? = null,
    onDismiss: () -> Unit,
) {
    // The scrim fills the screen and scrolls vertically, so a card taller than the screen stays
    // reachable. Its click shows no ripple and calls onDismiss, for example on a tap beside the
    // card.
    Surface(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { onDismiss() },
            ),
        color = BentleyTheme.colors.overlayColor,
    ) {
        // The card is inset by the medium spacing and sized to its content, so the scrim stays
        // visible and clickable around it.
        Box(modifier = Modifier
            .padding(Spacings.Medium)
            .wrapContentSize()
            .background(BentleyTheme.colors.surfaceColor)
        ) {
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
                // Consumes clicks on the card so they don't dismiss the dialog
                modifier = Modifier.clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                ) { }
            ) {
                VerticalSpacerM()
                BentleyText(
                    title,
                    modifier = Modifier.paddingHorizontalMedium(),
                    typography = BentleyTypography.mediumSemibold
                )
                VerticalSpacerS()
                BentleyText(
                    message,
                    modifier = Modifier.paddingHorizontalMedium(),
                    typography = BentleyTypography.smallNormal,
                    textAlign = TextAlign.Center
                )
                // Custom content gets its own spacer and horizontal padding only when supplied; a
                // null content adds nothing between the message and the buttons.
                content?.let {
                    VerticalSpacerM()
                    Box(modifier = Modifier.paddingHorizontalMedium()) {
                        it()
                    }
                }
                VerticalSpacerM()
                HorizontalDivider()
                // Null buttons are dropped while the given order is kept, so passing only the
                // first and third yields a two-element list.
                val buttons = listOfNotNull(firstButton, secondButton, thirdButton)
                // Three buttons always go to the column, even when stacked is false; zero buttons
                // give an empty row below the divider.
                if (buttons.size <= 2 && !stacked) {
                    // Minimum intrinsic height lets the vertical dividers stretch to the tallest
                    // button instead of filling the available height.
                    Row(
                        modifier = Modifier.height(IntrinsicSize.Min)
                    ) {
                        // The list is reversed, so the first button is drawn rightmost. A divider
                        // precedes every button except the leftmost, so two buttons get one
                        // divider.
                        buttons.reversed().forEachIndexed { index, dialogButton ->
                            if (index > 0) VerticalDivider()
                            // Weight 1 gives every button an equal share of the row width.
                            BentleyButton(
                                onClick = dialogButton.onClick ?: { onDismiss() },
                                text = dialogButton.title,
                                modifier = Modifier
                                    .weight(1f),
                                style = BentleyButton.Dialog
                            )
                        }
                    }
                } else {
                    // Stacked buttons keep the given order, with the first on top, and each is
                    // followed by a divider, including the last.
                    Column {
                        buttons.forEach { dialogButton ->
                            BentleyButton(
                                onClick = dialogButton.onClick ?: { onDismiss() },
                                text = dialogButton.title,
                                style = BentleyButton.Dialog,
                            )
                            HorizontalDivider()
                        }
                    }
                }
            }
        }
    }
}
