/*
 * Shows the pull-out-finished case through the shared skeleton with a button label supplied by the
 * caller. As in the error variant, the back and bottom buttons both go to onCloseClicked, so the
 * screen has no separate action.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.screens.parkingfinished

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun VariantPulloutFinishedScreen(
    modifier: Modifier,
    isBackButtonEnabled: Boolean,
    bodyTitle: String,
    bodyDescription: String,
    buttonText: String,
    onCloseClicked: () -> Unit
) {
    SimpleFinishedScreenSkeleton(
        modifier = modifier,
        bodyTitle = bodyTitle,
        bodyDescription = bodyDescription,
        isBackButtonEnabled =isBackButtonEnabled,
        onCloseClicked = onCloseClicked,
        buttonText = buttonText,
        onClickButton = onCloseClicked
    )
}
