/*
 * Wraps drive-screen content in the shared Bentley scaffold, whose header text button asks for
 * confirmation before the drive is stopped, and keeps the banner stack in step with the current
 * interruption error or status banner. A LaunchedEffect replaces the shown banner whenever either
 * input changes. A remembered flag is set by the header button and cleared by the dialog's
 * continue and dismiss paths. That flag decides whether the stop confirmation dialog is drawn
 * after the scaffold.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.screens.drive

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import de.ixmevex.bentleyui.components.BentleyAlertDialog
import de.ixmevex.bentleyui.components.DialogButton
import de.ixmevex.bentleyui.theme.BentleyTheme
import technology.cariad.cat.remoteparkassist.bentleyplugin.LocalTranslator
import technology.cariad.cat.remoteparkassist.bentleyplugin.rpaStringResource
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.BentleyScreenScaffold
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.InfoViewViewMode
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley.NavigationBarType
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.infoview.BentleyRpaBanner
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.infoview.LocalBannerStackState
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.infoview.createInterruptionBanner
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.InterruptionError

/**
 * onStopDrive is reached only through the dialog's finish button, so stopping always takes two
 * taps: the header title, then finish.
 */
@Composable
fun DriveScaffold(
    modifier: Modifier,
    interruptionError: InterruptionError?,
    isFooterVisible: Boolean = false,
    banner: BentleyRpaBanner?,
    onStopDrive: () -> Unit,
    content: @Composable BoxScope.() -> Unit
){
    // Survives recomposition and starts false, so the dialog is hidden when the screen first
    // appears.
    val isStopDialogShown = remember { mutableStateOf(false) }
    val localBannerStackState = LocalBannerStackState.current

    // translator
    val translator = LocalTranslator.current
    // Theme colors and translator are read here, in composition, because the effect's coroutine
    // body cannot read composition locals; the effect lambda captures them.
    val theme = BentleyTheme.colors

    // Keyed on both values, so a change to either cancels the previous run and runs the body
    // again. An error takes precedence over the status banner: a non-null error with any banner
    // shows only the error banner. When both are null, the current banner is dismissed and nothing
    // replaces it.
    LaunchedEffect(interruptionError, banner) {
        // Dismiss current banner
        localBannerStackState.dismissCurrentBanner()

        // New banner
        if (interruptionError == null) {
            banner?.let { localBannerStackState.showBanner(it) }
        } else {
            // build InterruptionBanner out of InterruptionError with help of the corresponding method
            localBannerStackState.showBanner(interruptionError.createInterruptionBanner(theme = theme, translator = translator))
        }
    }
    // The back button is disabled, so the title text button is the only header action.
    BentleyScreenScaffold(
        modifier = modifier,
        navigationBarType = NavigationBarType.BackEndTextButtonNavigationBar(
            title = rpaStringResource("drive_stop_button"),
            isBackButtonEnabled = false,
            onTitleClicked = { isStopDialogShown.value = true },

            ),
        showProgress = isFooterVisible,
        scrollable = false,
        infoViewMode = InfoViewViewMode.DRIVE
    ) {
        // Content is placed in a full-width box that centres it and receives that BoxScope.
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            content()
        }
    }
    // Continue and an outside dismiss (onDismiss) only clear the flag. Finish calls onStopDrive
    // without clearing it, so the dialog stays drawn for as long as this composable remains
    // composed.
    if (isStopDialogShown.value) {
        BentleyAlertDialog(
            title = rpaStringResource("popup_stop_title"),
            message = rpaStringResource("popup_stop_text"),
            firstButton = DialogButton(
                rpaStringResource("popup_stop_finish_button"),
                onClick = onStopDrive
            ),
            thirdButton = DialogButton(
                rpaStringResource("popup_stop_continue_button"),
                onClick = { isStopDialogShown.value = false }
            ),
            onDismiss  = { isStopDialogShown.value = false }
        )
    }
}
