/*
 * Renders the alerts tab: a header, then either an empty-state hint or a scrollable list of alert
 * definitions drawn by the caller's item composable, and a send button that is enabled only while
 * the state is modified. Pressing send passes viewModel.submitDefinitions to
 * launchRequestWithProgress with a sending message. On success the screen navigates back. On error
 * a dialog opens whose retry runs the same block again. toggleItemEnabled checks the
 * active-definition limit before enabling an item and shows an information banner instead when the
 * limit is reached.
 */
package uk.co.obtenix.mybentley.alerts.ui

import android.view.View
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.bentleyui.components.BannerGroup
import de.ixmevex.compose.widgets.BentleyButton
import de.ixmevex.compose.widgets.BentleyIconButton
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.compose.widgets.BentleySwitch
import de.ixmevex.compose.widgets.Divider
import de.ixmevex.compose.widgets.VerticalSpacerM
import de.ixmevex.compose.widgets.VerticalSpacerS
import de.ixmevex.compose.widgets.VerticalSpacerXS
import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.AlertDialogFragment
import uk.co.obtenix.mybentley.alertdialog.AlertDialogs
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertDefinitionViewModel
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertTabContent
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertTabUIState
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertsViewModel
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.errorhandling.AlertsError
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.ui.banner.presentInformation
import uk.co.obtenix.mybentley.util.MarketRegionManager
import uk.co.obtenix.mybentley.util.RegionCode
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.kotlin.resourceString
import uk.co.obtenix.mybentley.util.requestsending.UIRequestSendingPresenting
import uk.co.obtenix.mybentley.util.requestsending.launchRequestWithProgress

@Composable
fun <D : AlertDefinitionViewModel> alertTabContent(uiState: AlertTabUIState<D>, viewModel: AlertsViewModel<*, D, *>, uiPresenting: UIRequestSendingPresenting, detailsListItem: @Composable (D) -> Unit) {
    // The secondary colour is used only in the empty case, where it matches the background of the
    // empty hint box.
    val background = if (uiState.isListEmpty) BentleyTheme.colors.backgroundSecondary else BentleyTheme.colors.backgroundPrimary

    Column(
        modifier = Modifier
            .background(background)
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Here the header sits outside any lazy list, and the hint takes all remaining height
        // through weight(1f), which keeps the send button at the bottom.
        if (uiState.isListEmpty) {
            AlertHeader(viewModel.alertTabContent)
            Divider()
            AlertListEmptyHint(Modifier.weight(1f))
        } else {
            // weight(1f) lets the list fill the space above the button, so the list scrolls while
            // the button stays visible.
            LazyColumn(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top
            ) {
                buildAlertList(uiState, viewModel, detailsListItem)
            }
        }

        // The same submitDefinitions lambda serves as both the request and the retry block, so a
        // retry resubmits the current definitions.
        BentleyButton(
            onClick = { uiPresenting.sendDefinitions { viewModel.submitDefinitions() } },
            text = composeString(R.string.alerts_send),
            modifier = Modifier
                .testTag("button_alerts_tab")
                .fillMaxWidth()
                .padding(Spacings.spacing16),
            enabled = uiState.isModified
        )
    }
}

/**
 * The header and its divider form the first lazy item, so they scroll away together with the
 * definitions.
 */
private fun <D : AlertDefinitionViewModel> LazyListScope.buildAlertList(state: AlertTabUIState<D>, model: AlertsViewModel<*, D, *>, detailsListItem: @Composable (D) -> Unit) {
    item {
        AlertHeader(model.alertTabContent)
        Divider()
    }
    // Compose requires keys to be unique within one lazy list, so every shown definition must give
    // a distinct alertKey.
    items(
        state.definitionsToShow.size,
        key = { index -> alertKey(state.definitionsToShow[index]) }) { index ->
        val toShow = state.definitionsToShow[index]
        detailsListItem(toShow)
        Divider()
    }
}

/**
 * The key is the definition's own hashCode, so item identity across recompositions follows
 * whatever equality the view model defines.
 */
private fun alertKey(definition: AlertDefinitionViewModel): Any {
    return definition.hashCode()
}

/**
 * Shows the title, subtitle and centred description from alertTabContent, stacked and centred
 * horizontally, with spacing above and below.
 */
@Composable
fun AlertHeader(alertTabContent: AlertTabContent) {
    Column(
        modifier = Modifier
            .background(BentleyTheme.colors.backgroundPrimary)
            .fillMaxWidth()
            .padding(Spacings.spacing16),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        VerticalSpacerM()
            BentleyStringText(
                text = alertTabContent.title,
                modifier = Modifier.testTag("textView_title_alerts_tab"),
                typography = BentleyTypography.h2
            )

            BentleyStringText(
                text = alertTabContent.subtitle,
                modifier = Modifier.testTag("textView_subtitle_alerts_tab"),
                typography = BentleyTypography.subText,
            )

        VerticalSpacerS()
        BentleyStringText(
            text = alertTabContent.description,
            modifier = Modifier.testTag("justifyTextView_description_alerts_tab"),
            typography = BentleyTypography.labelLight,
            textAlign = TextAlign.Center
        )
        VerticalSpacerS()
    }
}

@Composable
fun AlertListEmptyHint(modifier: Modifier) {
    // Padding is applied before background, so the secondary colour covers only the area inset by
    // 16 on each side. The hint is centred and the disclaimer is pinned to the bottom of the same
    // box.
    Box(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = Spacings.spacing16)
            .background(BentleyTheme.colors.backgroundSecondary),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier.align(Alignment.Center),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(painterResource(R.drawable.ic_no_alerts), null, modifier = Modifier.testTag("imageview_no_alerts_alerts_tab"))
            BentleyStringText(
                text = composeString(R.string.alerts_no_alerts),
                modifier = Modifier.testTag("textView_no_alerts_alerts_tab"),
                typography = BentleyTypography.subText.withColor (BentleyTheme.colors.textSecondary)
            )
        }
        // A null region config does not equal NORTH_AMERICA, so when no region is found the
        // disclaimer still appears, provided the debug feature toggle is on.
        val regionConfig = MarketRegionManager.findRegionForCountry()

        if (regionConfig?.region != RegionCode.NORTH_AMERICA && Preferences.Debug.alertsDisclaimerRowFeatureToggle.value)  {
            // North American customers should not see this row
            Disclaimer(Modifier.align(Alignment.BottomCenter))
        }
    }
}

/**
 * Places the small secondary-colour disclaimer text between two dividers, with extra-small spacing
 * on each side.
 */
@Composable
private fun Disclaimer(modifier: Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Divider()
        VerticalSpacerXS()
        BentleyStringText(
            text = composeString(R.string.alerts_disclaimer),
            modifier = Modifier.testTag("textView_no_alerts_alerts_disclaimer"),
            typography = BentleyTypography.tiny.withColor(BentleyTheme.colors.textSecondary),
            textAlign = TextAlign.Center,
        )
        VerticalSpacerXS()
        Divider()
    }
}

/**
 * Tapping anywhere on the row calls showDetails(item, false). The trailing control is a switch
 * when showSwitch is true and a delete button otherwise. Both controls only call onItemAction, so
 * the caller decides what the action does.
 */
@Composable
fun <D : AlertDefinitionViewModel> alertListItem(item: D, title: String?, subtitle: String?, showSwitch: Boolean = true, showDetails : (D, Boolean) -> Unit, onItemAction : () -> Unit) {
    Row(
        modifier = Modifier
            .clickable{ showDetails(item, false)}
            .fillMaxWidth()
            .padding(horizontal = Spacings.spacing16, vertical = Spacings.spacing24),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,

        ){
            // A null or blank title is left out entirely rather than drawn as an empty line; the
            // subtitle below follows the same rule.
            if (!title.isNullOrBlank()) {
                BentleyStringText(
                    text = title,
                    modifier = Modifier.testTag("textView_title_list_item_alerts_tab"),
                    typography = BentleyTypography.content,
                )
            }
            if (!subtitle.isNullOrBlank()) {
                BentleyStringText(
                    text = subtitle,
                    modifier = Modifier.testTag("textView_subtitle_list_item_alerts_tab"),
                    typography = BentleyTypography.subText,
                )
            }
        }
        if (showSwitch) {
            // The new checked value is ignored. The switch always shows item.isEnabled as read
            // at composition, so it changes only if the item's state changes and the row
            // recomposes.
            BentleySwitch(
                checked = item.isEnabled,
                onCheckedChange = { onItemAction() },
                modifier = Modifier.testTag("switch_list_item_alerts_tab"),
            )
        } else {
            BentleyIconButton(icon = R.drawable.ic_delete, onClick = { onItemAction() }, modifier = Modifier.testTag("imageButton_delete_list_item_alerts_tab"), contentDescription = composeString(R.string.alerts_delete))
        }
    }
}

/**
 * Success ignores its result and navigates back. Failure opens the error dialog, which keeps the
 * same block so that a retry can run it again.
 */
private fun UIRequestSendingPresenting.sendDefinitions(retryActionBlock: suspend () -> SDKError?) {
    launchRequestWithProgress(
        resourceString(R.string.alerts_sending),
        { _ -> popBackStack() },
        { error -> showErrorDialog(error, retryActionBlock) },
        block = retryActionBlock
    )
}

/**
 * Enabling is refused only when the target state is enabled and no more definitions can be
 * activated; disabling always goes through. Example: a disabled item with the limit reached shows
 * a banner containing maximumActiveProfileCount, the item is set to false, and onItemEnabled is
 * not called. Otherwise the item flips and the callback runs.
 */
fun UIPresenting.toggleItemEnabled(item: AlertDefinitionViewModel, uiState: AlertTabUIState<*>, onItemEnabled : () -> Unit) {
    val enable = !item.isEnabled
    if (enable && !uiState.canActivateMoreDefinitions) {
        presentInformation(
            resourceString(R.string.alerts_max_active_reached, uiState.maximumActiveProfileCount.toString()),
            resourceString(R.string.alerts_max_active_hint),
            group = BannerGroup.ALERTS
        )
        item.updateEnabled(false)
    } else {
        item.updateEnabled(enable)
        onItemEnabled()
    }
}

/**
 * Builds the error dialog for a failed send. The retry button depends on the error type, and
 * dismissing the dialog goes through onErrorDismissed.
 */
private fun UIRequestSendingPresenting.showErrorDialog(error: SDKError, retryActionBlock: suspend () -> SDKError?) {
    // Profile limit errors cannot be resolved by retrying, so no retry button is offered
    val positiveButtonOnClickListener: View.OnClickListener? =
        if (error is AlertsError.MaximumActiveProfileCountExceeded || error is AlertsError.MaximumProfileCountExceeded) {
            null
        } else {
            // Retry resends the same block and then closes this dialog.
            View.OnClickListener { onRetryClicked(retryActionBlock, it) }
        }

    // The positive button listener is null for both profile-limit errors, so those dialogs have
    // nothing to retry.
    val dialog = AlertDialogs.createDialogFromResources(
        R.string.alerts_error_title,
        error,
        positiveClickListener = positiveButtonOnClickListener,
        dismissListener = { action -> onErrorDismissed(action) }
    )

    showDialog(dialog)
}

private fun UIRequestSendingPresenting.onRetryClicked(retryActionBlock: suspend () -> SDKError?, view: View) {
    // The request is started again before the current error dialog is dismissed.
    sendDefinitions(retryActionBlock)
    dismissDialog()
}

private fun UIRequestSendingPresenting.onErrorDismissed(action: AlertDialogFragment.DismissAction) {
    // Interaction is turned back on so the screen responds again after the error, and then the
    // dialog is closed.
    setSuspended(false)
    dismissDialog()
}
