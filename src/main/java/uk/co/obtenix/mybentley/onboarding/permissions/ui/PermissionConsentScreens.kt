/*
 * Two Compose screens that ask the user about a permission, both stacking an image, a title, a
 * stretching middle area and buttons in a centred column. ConsentPermissionScreen lets the caller
 * supply the middle content and offers a primary and a secondary choice. DefaultPermissionScreen
 * sits inside a toolbar, shows a larger image and a description, and offers a single request
 * button.
 */
package uk.co.obtenix.mybentley.onboarding.permissions.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.horizontalPadding36
import de.ixmevex.compose.theme.horizontalPadding40
import de.ixmevex.compose.widgets.VerticalSpacer2XL
import de.ixmevex.compose.widgets.VerticalSpacerM
import de.ixmevex.compose.widgets.VerticalSpacerS
import de.ixmevex.compose.widgets.VerticalSpacerXL
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.kotlin.composeString

/**
 * The enabled flag goes only to the buttons, so the text and image stay the same while the choices
 * are switched off.
 */
@Composable
fun ConsentPermissionScreen(
    title: String,
    primaryButtonTitle: String,
    secondaryButtonTitle: String,
    @DrawableRes imageRes: Int,
    onConsentGiven: () -> Unit,
    onConsentDeclined: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable (modifier: Modifier) -> Unit
) {
    // The theme background and full width are applied before the caller's modifier is chained on,
    // so any padding the caller adds falls inside the coloured area.
    Column(
        modifier = Modifier
            .background(BentleyTheme.colors.background)
            .fillMaxWidth()
            .then(modifier),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        VerticalSpacerXL()
        PermissionImage(imageRes, 60.dp)
        VerticalSpacerS()
        PermissionTitle(title, Modifier.horizontalPadding36())
        VerticalSpacerS()
        // The slot receives a weighted modifier, so it takes the height left after the fixed items
        // and holds the buttons at the bottom. This only works if the content applies that
        // modifier.
        content(Modifier.weight(1f).horizontalPadding36())
        VerticalSpacerS()
        OptionPermissionButtons(
            primaryButtonTitle,
            secondaryButtonTitle,
            onConsentGiven,
            onConsentDeclined,
            enabled = enabled
        )
        VerticalSpacerM()
    }
}

/**
 * It passes a null navigationIcon to ToolbarContent.
 */
@Composable
fun BaseFragment.DefaultPermissionScreen(
    title: String,
    description: String,
    buttonTitle: String,
    @DrawableRes imageRes: Int,
    onRequestPermission: () -> Unit,
    modifier: Modifier = Modifier
) = ToolbarContent(composeString(R.string.permission_toolbar_title), navigationIcon = null) {
    // Here the caller's modifier comes first and no background is set, unlike the consent screen.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        VerticalSpacer2XL()
        PermissionImage(imageRes, 200.dp)
        VerticalSpacerS()
        PermissionTitle(title, Modifier.horizontalPadding40())
        VerticalSpacerS()
        // Weight 1f lets the description use the leftover height and keeps the button below it.
        PermissionScrollableDescription(Modifier.weight(1f), description)
        VerticalSpacerS()
        DefaultPermissionButton(buttonTitle, onRequestPermission)
        VerticalSpacerM()
    }
}
