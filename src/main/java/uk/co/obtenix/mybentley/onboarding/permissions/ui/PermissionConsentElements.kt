/*
 * Stateless Compose building blocks for the permission consent screens: action buttons, a square
 * illustration, a title and a scrollable description. Each function takes its text, image resource
 * and click callbacks from the caller and keeps no state of its own, so a screen can arrange them
 * freely.
 */
package uk.co.obtenix.mybentley.onboarding.permissions.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.horizontalPadding16
import de.ixmevex.compose.theme.horizontalPadding40
import de.ixmevex.compose.widgets.BentleyButton
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.compose.widgets.VerticalSpacerS
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.composeString

/**
 * Used for screens with a single action; the horizontalPadding16 inset is applied to the button
 * itself.
 */
@Composable
fun DefaultPermissionButton(
    buttonTitle: String,
    onClick: () -> Unit
) = BentleyButton(
    onClick = onClick,
    text = buttonTitle,
    modifier = Modifier.horizontalPadding16()
)

/**
 * The horizontalPadding16 inset sits on the column, so both buttons share it and stay centred.
 */
@Composable
fun OptionPermissionButtons(
    primaryButtonTitle: String,
    secondaryButtonTitle: String,
    primaryOnClick: () -> Unit,
    secondaryOnClick: () -> Unit,
    showSecondaryButton: Boolean = true,
    enabled: Boolean = true
) = Column(
    modifier = Modifier.horizontalPadding16(),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally
) {
    BentleyButton(onClick = primaryOnClick, text = primaryButtonTitle, enabled = enabled)
    // The secondary button and its spacer are only shown when requested
    if (showSecondaryButton) {
        // The spacer sits inside the condition so no gap is left under the primary button when the
        // secondary one is hidden.
        VerticalSpacerS()
        BentleyButton(onClick = secondaryOnClick, text = secondaryButtonTitle, enabled = enabled)
    }
}

/**
 * size(width) sets both sides and aspectRatio(1f) keeps them equal; ContentScale.Fit scales a
 * non-square drawable inside without cropping, e.g. a 200x100 asset in a 120 box draws at 120x60.
 * Every imageRes gets the same content description.
 */
@Composable
fun PermissionImage(
    imageRes: Int,
    width: Dp
) = Image(
    painter = painterResource(id = imageRes),
    contentDescription = composeString(id = R.string.permission_image_content_description),
    modifier = Modifier
        .size(width)
        .aspectRatio(1f),
    contentScale = ContentScale.Fit
)

/**
 * verticalScroll is appended to the caller's modifier, so long text scrolls within the height the
 * caller allows, and rememberScrollState keeps the position across recompositions.
 */
@Composable
fun PermissionScrollableDescription(
    modifier: Modifier,
    description: String
) = Column(
    modifier = modifier.verticalScroll(rememberScrollState()),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally
) {
    // The 40-step text inset is fixed here and does not depend on the caller's modifier.
    BentleyStringText(
        text = description,
        typography = BentleyTypography.content,
        modifier = Modifier.horizontalPadding40(),
        textAlign = TextAlign.Center
    )
}


/**
 * Start-aligned, unlike the centred description; the caller's modifier is passed straight through
 * and defaults to empty.
 */
@Composable
fun PermissionTitle(
    title: String,
    modifier: Modifier = Modifier,
) = BentleyStringText(
    text = title,
    modifier = modifier,
    typography = BentleyTypography.h2,
    textAlign = TextAlign.Start
)
