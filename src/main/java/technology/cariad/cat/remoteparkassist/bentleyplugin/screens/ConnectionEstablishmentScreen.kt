/*
 * Renders the screen shown while a connection is being set up: a navigation bar with a back
 * button, plus a centred title and a paragraph of translated text. ConnectionEstablishmentScreen
 * collects the view model's isClosable() stream as Compose State and unwraps it with the private
 * isClosable extension. The result, together with closeRPAModule, goes to the scaffold, which
 * enables the back button and sends back clicks to the view model.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import de.ixmevex.bentleyui.components.BentleyText
import de.ixmevex.bentleyui.theme.BentleyTheme
import de.ixmevex.bentleyui.theme.BentleyTypography
import de.ixmevex.bentleyui.theme.Spacings
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.BentleyScreenScaffold
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley.NavigationBarType
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley.rpaPluginTextColor
import technology.cariad.cat.remoteparkassist.bentleyplugin.rpaStringResource
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.ConnectionEstablishmentViewModel

@Composable
fun ConnectionEstablishmentScreen(
    modifier: Modifier,
    viewModel: ConnectionEstablishmentViewModel
) {
    // Reading the state value during composition subscribes this screen, so each new emission
    // recomposes it and updates the back button's enabled flag.
    val closable = viewModel.isClosable.collectAsState().value
    ConnectionEstablishmentScaffold(
        modifier = modifier,
        isBackButtonEnabled = closable,
        onBackClicked = viewModel::closeRPAModule)
}

/**
 * Builds a scrollable scaffold without a progress bar, with the body as its content.
 */
@Composable
private fun ConnectionEstablishmentScaffold(
    modifier: Modifier,
    isBackButtonEnabled: Boolean,
    onBackClicked: () -> Unit,
) {
    BentleyScreenScaffold(
        modifier = modifier,
        navigationBarType = NavigationBarType.TitleSubtitleWithBackButtonNavigationBar(
            title = rpaStringResource("plugin_title"),
            isBackButtonEnabled = isBackButtonEnabled,
            onBackClicked = onBackClicked,
        ),
        showProgress = false,
        scrollable = true,
        content = { ConnectionEstablishmentBody(Modifier) },
    )
}

@Composable
private fun ConnectionEstablishmentBody(modifier: Modifier) {
    // The top padding and the item spacing both use Spacings.Large, so the gap above the title
    // equals the gap between the two texts.
    Column(
        modifier = modifier.padding(top = Spacings.Large),
        verticalArrangement = Arrangement.spacedBy(Spacings.Large),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        BentleyText(
            modifier = Modifier.fillMaxWidth(),
            text = rpaStringResource("connection_establishment_title"),
            typography = BentleyTypography.h1.withColor(BentleyTheme.colors.rpaPluginTextColor),
            textAlign = TextAlign.Center,
        )
        // The paragraph fills the width like the title but keeps the default text alignment, and
        // uses the same theme-derived text colour.
        BentleyText(
            modifier = Modifier.fillMaxWidth(),
            text = rpaStringResource("connection_establishment_text"),
            typography = BentleyTypography.mediumNormal.withColor(BentleyTheme.colors.rpaPluginTextColor),
        )
    }
}

/**
 * Returns value, which, when read inside a composable, registers the recomposition dependency.
 */
private fun State<Boolean>.isClosable(): Boolean = value
