/*
 * Shows the parking-finished error case through the shared skeleton with a fixed translated button
 * label. Both the back button and the bottom button call onCloseClicked, so either one just closes
 * the screen.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.screens.parkingfinished

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import technology.cariad.cat.remoteparkassist.bentleyplugin.rpaStringResource

@Composable
fun VariantParkingFinishedErrorScreen(
    modifier: Modifier,
    bodyTitle: String,
    bodyDescription: String,
    isBackButtonEnabled: Boolean,
    onCloseClicked: () -> Unit
) {
    SimpleFinishedScreenSkeleton(
        modifier = modifier,
        bodyTitle = bodyTitle,
        bodyDescription = bodyDescription,
        isBackButtonEnabled = isBackButtonEnabled,
        onCloseClicked =  onCloseClicked,
        buttonText = rpaStringResource("pullout_finished_button"),
        onClickButton = onCloseClicked
    )
}
