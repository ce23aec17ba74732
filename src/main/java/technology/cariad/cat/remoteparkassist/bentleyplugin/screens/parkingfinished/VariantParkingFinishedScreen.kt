/*
 * Shows the parking-in-finished case through the shared skeleton. The back button and the bottom
 * button both call onFinished, so either one ends the session. The view model is taken for the
 * finished status the screen belongs to; the skeleton itself only shows the texts.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.screens.parkingfinished

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import technology.cariad.cat.remoteparkassist.bentleyplugin.rpaStringResource
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.ParkingFinishedViewModel

@Composable
fun VariantParkingFinishedScreen(
    modifier: Modifier,
    viewModel: ParkingFinishedViewModel,
    isCloseButtonEnabled: Boolean,
    onFinished: () -> Unit
) {
    SimpleFinishedScreenSkeleton(
        modifier = modifier,
        bodyTitle = rpaStringResource("parking_finished_success_title"),
        bodyDescription = rpaStringResource("parking_finished_success_text"),
        isBackButtonEnabled = isCloseButtonEnabled,
        onCloseClicked = onFinished,
        buttonText = rpaStringResource("pullout_finished_button"),
        onClickButton = onFinished
    )
}
