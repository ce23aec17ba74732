/*
 * Shows a failure message with one bottom action, built from two layers. The private overload
 * reads the view model's error and reconnect state, turns them into translated title, description
 * and button text, and picks the button's action. It then calls the public stateless overload,
 * which wraps the body in a scaffold with a title navigation bar, a back button and a primary
 * bottom button. The body stacks the title over the description.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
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

import technology.cariad.cat.remoteparkassist.bentleyplugin.rpaStringResource
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.BentleyScreenScaffoldWithButton
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.parkingFailedErrorText
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley.NavigationBarType
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley.rpaPluginTextColor
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.ParkingFailedViewModel

/**
 * Stateless overload: every text arrives already translated, and the bottom button never shows a
 * loading state.
 */
@Composable
fun ParkingFailedScreen(
    modifier: Modifier,
    errorTitle: String,
    errorDescription: String,
    buttonText: String,
    bottomButtonEnabled: Boolean,
    onButtonClicked: () -> Unit,
    onBackClicked: () -> Unit,
    backButtonVisibility: Boolean,
) {
    // The back button is enabled only when backButtonVisibility is true; it then calls
    // onBackClicked.
    val navigationBarType = NavigationBarType.TitleSubtitleWithBackButtonNavigationBar(
        title = rpaStringResource("plugin_title"),
        isBackButtonEnabled = backButtonVisibility,
        onBackClicked = onBackClicked
    )
    BentleyScreenScaffoldWithButton(
        modifier = modifier,
        navigationBarType = navigationBarType,
        showProgress = false,
        scrollable = true,
        buttonText = buttonText,
        buttonType = BentleyButton.Primary,
        isButtonEnabled = bottomButtonEnabled,
        onClickButton = onButtonClicked,
        content = {
            ParkingFailedScreenBody(
                modifier = Modifier
                    .paddingHorizontalMedium()
                    .padding(top = Spacings.Large),
                errorTitle = errorTitle,
                errorDescription = errorDescription,
            )
        },
    )
}

@Composable
internal fun ParkingFailedScreen(
    modifier : Modifier,
    viewModel: ParkingFailedViewModel,
) {
    // collectAsState recomposes the screen whenever the view model emits a new error or reconnect
    // flag.
    val error by viewModel.error.collectAsState()
    val parkingFailedErrorText = parkingFailedErrorText(error = error)

    val isReconnectEnabled by viewModel.isReconnectEnabled.collectAsState()
    // The key and the action are chosen together so the label always matches what a tap does: true
    // gives the retry key and reconnect, false gives the back key and closeRPAModule.
    val (bottomButtonText, bottomButtonAction) = if (isReconnectEnabled)
        Pair("parking_failed_retry_button", viewModel::reconnect)
    else
        Pair("parking_failed_back_button", viewModel::closeRPAModule)

    // If parkingFailedErrorText returns null, the title falls back to the no-reason key and the
    // description becomes an empty string, which is left untranslated.
    ParkingFailedScreen(
        modifier = modifier,
        errorTitle = rpaStringResource(parkingFailedErrorText?.titleId ?: "parking_failed_no_reason_title"),
        errorDescription = parkingFailedErrorText?.descriptionId?.let { rpaStringResource(it) } ?: "",
        buttonText = rpaStringResource(bottomButtonText),
        bottomButtonEnabled = true,
        onButtonClicked = bottomButtonAction,
        onBackClicked = viewModel::closeRPAModule,
        backButtonVisibility = true,
    )
}

@Composable
private fun ParkingFailedScreenBody(
    modifier: Modifier,
    errorTitle: String,
    errorDescription: String,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The title fills the width and is centred, while the description below keeps start
        // alignment.
        BentleyText(
            modifier = Modifier
                .fillMaxWidth(),
            text = errorTitle,
            textAlign = TextAlign.Center,
            typography = BentleyTypography.h1.withColor(BentleyTheme.colors.rpaPluginTextColor)
        )
        VerticalSpacerL()
        BentleyText(
            text = errorDescription,
            textAlign = TextAlign.Start,
            typography = BentleyTypography.mediumNormal.withColor(BentleyTheme.colors.rpaPluginTextColor)
        )
    }
}
