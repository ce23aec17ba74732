/*
 * Renders the special-modes tab of the theft-alarm screen in Compose and sends the user's mode
 * choices to the car. VTSSpecialModesTabContent chooses between a disabled placeholder, shown
 * while the view model's status is ALARM, and the list screen. The list screen observes the mode
 * items and the pending-changes flag from model.specialModes. Item taps go to
 * specialModes.onItemClicked, which may call back to show an alert. The sync button either goes
 * through a SPIN flow when remote use is enabled, or runs a progress-wrapped request directly.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.specialmodes

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyButton
import de.ixmevex.compose.widgets.BentleyListIndentDivider
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.compose.widgets.BentleySwitch
import de.ixmevex.compose.widgets.DurationPickerParameters
import de.ixmevex.compose.widgets.DurationPicker
import de.ixmevex.compose.widgets.VerticalSpacer4XL
import de.ixmevex.compose.widgets.VerticalSpacerS
import de.ixmevex.viewbinders.observeAsState
import technology.cariad.cat.mbb.exceptions.MBBError
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.AlertDialogs
import uk.co.obtenix.mybentley.alertdialog.viewmodel.AlertDialogViewModel
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.spin.ui.SPINFlowPresenting
import uk.co.obtenix.mybentley.spin.ui.presentSPINFlowWithAlternateVerifier
import uk.co.obtenix.mybentley.spin.ui.rememberSPINFlowScope
import uk.co.obtenix.mybentley.theftalarm.vts.ui.VTSViewModel
import uk.co.obtenix.mybentley.util.kotlin.composeQuantityString
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.kotlin.getAppString
import uk.co.obtenix.mybentley.util.requestsending.UIRequestSendingPresenting
import uk.co.obtenix.mybentley.util.requestsending.launchRequestWithProgress
import uk.co.obtenix.mybentley.util.requestsending.rememberUiRequestSendingPresenting

/**
 * The two observed states make this screen recompose whenever the item list or the pending-changes
 * flag changes. The request-sending and SPIN scopes are remembered here once and shared by the
 * list taps and the sync button, so both use the same presenters.
 */
@Composable
private fun VtsSpecialModesScreen(model: VTSViewModel) {
    val items = model.specialModes.getItemsState().observeAsState()
    val hasPendingChanges = model.specialModes.getStateChangedState().observeAsState()
    val uiRequestSendingPresenting = rememberUiRequestSendingPresenting()
    val spinFlowPresenting = rememberSPINFlowScope()

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.SpaceBetween,
    ) {
        // weight(1f) gives the list all the height left after the button, so the button stays
        // pinned at the bottom however many modes there are.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .padding(bottom = Spacings.spacing12),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            populateSpecialModeList(
                specialModes = items.value,
                viewModel = model,
                uiRequestSendingPresenting = uiRequestSendingPresenting,
            )
        }

        // Enabled only while hasPendingChanges is true, so nothing can be sent until at least one
        // mode has been changed.
        BentleyButton(
            onClick = {
                model.syncSpecialModes(
                    spinFlowPresenting = spinFlowPresenting,
                    uiRequestSendingPresenting = uiRequestSendingPresenting,
                )
            },
            text = R.string.vts_special_modes_sync_button.composeString(),
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = Spacings.spacing16,
                    top = Spacings.spacing12,
                    end = Spacings.spacing16,
                    bottom = Spacings.spacing16,
                ),
            enabled = hasPendingChanges.value,
        )
    }
}

// Remote-enabled special modes need a SPIN before they are sent to the car.
private fun VTSViewModel.syncSpecialModes(
    spinFlowPresenting: SPINFlowPresenting,
    uiRequestSendingPresenting: UIRequestSendingPresenting,
) {
    if (specialModes.isSpecialModeAccessAllowed()) {
        // The same bound reference is resolved against each expected function type: here it
        // receives the SPIN string, while in the other branch it takes no argument.
        spinFlowPresenting.syncSpecialModeToCarWithSpin(specialModes::syncSpecialModeToCar)
    } else {
        uiRequestSendingPresenting.syncSpecialModeToCar(specialModes::syncSpecialModeToCar)
    }
}

/**
 * One row per mode. Both the whole column and the switch call onItemClicked, and both are disabled
 * when isModifiable is false, so a locked mode cannot be toggled either way.
 */
@Composable
private fun VTSSpecialModesItem(
    model: VTSSpecialModeViewModel,
    onItemClicked: (VTSSpecialModeViewModel) -> Unit,
) {
    // canToggle is used here only to decide whether the duration picker appears under the row.
    val displayTimePicker = model.canToggle.observeAsState()
    val isSelected = model.selectedState.observeAsState()
    Column(
        modifier = Modifier
            .clickable(
                enabled = model.isModifyingSpecialModePossible,
                onClick = { onItemClicked(model) },
            )
            .fillMaxWidth()
            .padding(vertical = Spacings.spacing24),
    ) {
        Row(
            modifier = Modifier.padding(start = Spacings.spacing16),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight with fill = false lets the texts shrink to leave room for the switch, but
            // does not stretch them when they are short.
            Column(Modifier.weight(1f, fill = false)) {
                BentleyStringText(
                    text = model.title,
                    textAlign = TextAlign.Start,
                    typography = BentleyTypography.content,
                )
                BentleyStringText(
                    text = model.description,
                    textAlign = TextAlign.Start,
                    typography = BentleyTypography.subText,
                    modifier = Modifier
                        .padding(top = Spacings.spacing8),
                )
            }
            // The switch only mirrors selectedState. onCheckedChange ignores the new value and
            // calls the same click handler as the row, so the view model decides the resulting
            // state.
            BentleySwitch(
                isSelected.value,
                modifier = Modifier.padding(horizontal = Spacings.spacing16),
                onCheckedChange = { onItemClicked(model) },
                enabled = model.isModifyingSpecialModePossible,
            )
        }
        // The summary line shows only for an active mode, and its text comes from buildSummaryText
        // on the model.
        if (model.isActive()) {
            BentleyStringText(
                text = model.buildSummaryText(),
                modifier = Modifier.padding(
                    start = Spacings.spacing16,
                    top = Spacings.spacing28,
                ),
                textAlign = TextAlign.Start,
                typography = BentleyTypography.content,
            )
        }
        if (displayTimePicker.value) {
            TimePicker(model)
        }
    }
}

/**
 * Every change is written straight into model.pickerState, so the view model holds the chosen
 * duration and this composable keeps no state of its own.
 */
@Composable
private fun TimePicker(model: VTSSpecialModeViewModel) {
    Column(
        modifier = Modifier.padding(start = Spacings.spacing16, top = Spacings.spacing24),
    ) {
        BentleyStringText(
            R.string.vts_special_modes_time_picker_title.composeString(),
            textAlign = TextAlign.Start,
            typography = BentleyTypography.content,
        )
        DurationPicker(
            parameters = DurationPickerParameters(model.minValue, model.durationMinutes, 5),
            duration = model.pickerState.value,
            onDurationChange = {
                model.pickerState.value = it
            },
            secondHint = R.plurals.duration_hours.composeQuantityString(2),
            thirdHint = R.plurals.duration_minutes.composeQuantityString(2),
            firstHint = R.string.duration_picker_title.composeString(),
        )
    }
}

/**
 * Runs the sync request behind a progress indicator. On success the page is closed with
 * popBackStack; on failure an error dialog shows the returned MBBError.
 */
private fun UIRequestSendingPresenting.syncSpecialModeToCar(
    specialModeSyncRequest: suspend () -> MBBError?,
) {
    launchRequestWithProgress(
        progressText = R.string.request_sending_progress.getAppString(),
        block = specialModeSyncRequest,
        handleSuccess = { popBackStack() },
        handleFailure = { error ->
            showDialog(
                AlertDialogs.createDialogFromResources(
                    titleStringResource = R.string.vts_special_modes_sync_error_title,
                    error = error,
                    positiveClickListener = { syncSpecialModeToCar(specialModeSyncRequest) },
                    dismissListener = { dismissDialog() },
                ),
            )
        },
    )
}

/**
 * A plain informational alert with only a secondary button. It is shown when
 * specialModes.onItemClicked invokes its callback, under conditions decided by that view model.
 */
private fun UIPresenting.showSpecialModesAlert() {
    showDialog(
        AlertDialogViewModel(
            title = R.string.vts_special_modes_alert_title.getAppString(),
            message = R.string.vts_special_modes_alert_message.getAppString(),
            positiveButtonTitle = R.string.alert_dialog_button.getAppString(),
        ),
    )
}

/**
 * Emits a header item first, then one row per mode with a divider after each row.
 */
private fun LazyListScope.populateSpecialModeList(
    specialModes: List<VTSSpecialModeViewModel>,
    viewModel: VTSViewModel,
    uiRequestSendingPresenting: UIRequestSendingPresenting,
) {
    item {
        BentleyStringText(
            text = R.string.vts_special_modes_header.composeString(),
            typography = BentleyTypography.subText,
            modifier = Modifier
                .padding(start = Spacings.spacing16, top = Spacings.spacing16, bottom = Spacings.spacing12),
        )
        BentleyListIndentDivider()
    }
    // Items are keyed by title, so titles must be unique within the list, because LazyColumn
    // rejects duplicate keys. The keys also keep each row's state tied to its mode if the list
    // order changes.
    items(
        items = specialModes,
        key = { it.title },
    ) { specialModeViewModel ->
        VTSSpecialModesItem(
            model = specialModeViewModel,
            onItemClicked = {
                viewModel.specialModes.onItemClicked(item = it) {
                    uiRequestSendingPresenting.showSpecialModesAlert()
                }
            },
        )
        BentleyListIndentDivider()
    }
}

/**
 * Public entry point for the tab. While status is ALARM, the disabled placeholder replaces the
 * whole list, so no mode can be changed or synced; any other status shows the list.
 */
@Composable
fun VTSSpecialModesTabContent(viewModel: VTSViewModel) {
    val viewModelStatus = viewModel.status.observeAsState()
    if (viewModelStatus.value == VTSViewModel.Status.ALARM) {
        VtsSpecialModesDisabledScreen()
    } else {
        VtsSpecialModesScreen(viewModel)
    }
}

/**
 * The SPIN entered by the user is passed straight to the sync action. Cancelling the flow closes the
 * page with popBackStack, and the SPIN failure handler is given the sync error title text.
 */
private fun SPINFlowPresenting.syncSpecialModeToCarWithSpin(specialModeSyncAction: suspend (String) -> MBBError?) {
    presentSPINFlowWithAlternateVerifier(
        spinMessage = R.string.spin_flow_title.getAppString(),
        failureDialogTitle = R.string.vts_special_modes_sync_error_title.getAppString(),
        onCancel = { popBackStack() },
    ) {
        specialModeSyncAction(it)
    }
}

/**
 * Shown instead of the list while the alarm is active. The image is decorative, so
 * contentDescription is null and screen readers skip it.
 */
@Composable
private fun VtsSpecialModesDisabledScreen() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_vts_special_modes_disabled),
            contentDescription = null,
        )
        VerticalSpacerS()
        BentleyStringText(
            text = R.string.vts_special_modes_disabled_message.composeString(),
            textAlign = TextAlign.Center,
            typography = BentleyTypography.subText,
            modifier = Modifier
                .padding(horizontal = Spacings.spacing16),
        )
        VerticalSpacer4XL()
    }
}
