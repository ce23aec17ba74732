/*
 * Builds the shared layout for the end-of-parking screens. It wraps everything in a scaffold whose
 * top bar shows the translated plugin title and an optional back button, pins one full-width
 * primary button in the bottom bar, and shows a centered column with a title and a description.
 * Callers supply all text and both callbacks, so the variants differ only in which strings and
 * handlers they pass in.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.screens.parkingfinished

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

import de.ixmevex.bentleyui.components.BentleyButton
import de.ixmevex.bentleyui.components.BentleyText
import de.ixmevex.bentleyui.components.VerticalSpacerL
import de.ixmevex.bentleyui.theme.BentleyTheme
import de.ixmevex.bentleyui.theme.BentleyTypography
import de.ixmevex.bentleyui.theme.Spacings
import de.ixmevex.bentleyui.theme.paddingHorizontalMedium
import de.ixmevex.bentleyui.theme.paddingVerticalLarge

import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.BentleyScreenScaffold
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley.NavigationBarType
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley.rpaPluginTextColor
import technology.cariad.cat.remoteparkassist.bentleyplugin.rpaStringResource

@Composable
fun SimpleFinishedScreenSkeleton(
    modifier: Modifier,
    bodyTitle: String,
    bodyDescription: String,
    isBackButtonEnabled: Boolean,
    buttonText: String,
    onClickButton: () -> Unit,
    onCloseClicked: () -> Unit
) {
    // The back button and the bottom button take separate callbacks here, although every caller in
    // this package passes the same close handler to both.
    BentleyScreenScaffold(
        modifier = modifier,
        navigationBarType = NavigationBarType.TitleSubtitleWithBackButtonNavigationBar(
            title = rpaStringResource("plugin_title"),
            isBackButtonEnabled = isBackButtonEnabled,
            onBackClicked = onCloseClicked
        ),
        showProgress = false,
        scrollable = false,
        columnContent = {
            BentleyButton(
                text = buttonText,
                modifier = Modifier
                    .fillMaxWidth()
                    .paddingHorizontalMedium()
                    .paddingVerticalLarge(),
                style = BentleyButton.Primary,
                onClick = onClickButton
            )
        }
    ) {
        // The content fills the scaffold body with medium side padding. Items stack from the top
        // and are centered horizontally.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = Spacings.Medium),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            VerticalSpacerL()

            // The title is center-aligned across its full width, while the description below keeps
            // the default alignment. Both read the plugin text color from the current theme
            // colors.
            BentleyText(
                text = bodyTitle,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                typography = BentleyTypography.h1.withColor(
                    color = BentleyTheme.colors.rpaPluginTextColor
                )
            )

            // Large spacing separates the title from the description, the same as the spacing
            // above the title.
            VerticalSpacerL()

            BentleyText(
                text = bodyDescription,
                modifier = Modifier.fillMaxWidth(),
                typography = BentleyTypography.mediumNormal.withColor(
                    color = BentleyTheme.colors.rpaPluginTextColor
                )
            )
        }
    }
}
