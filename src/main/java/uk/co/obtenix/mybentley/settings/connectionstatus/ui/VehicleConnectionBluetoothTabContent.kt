/*
 * Builds the Bluetooth tab of the vehicle connection settings as a vertically scrolling column. It
 * shows an agreement row, an optional row for unmet preconditions, a centered footnote and a
 * services section. State comes from the view model's uiState flow. User actions go either to the
 * view model or to a request-sending presenter remembered in the same composition, which also
 * opens the detail fragments.
 */
package uk.co.obtenix.mybentley.settings.connectionstatus.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign

import de.ixmevex.compose.theme.BentleyIcons
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyCircularProgressIndicator
import de.ixmevex.compose.widgets.BentleyIcon
import de.ixmevex.compose.widgets.BentleyListIndentDivider
import de.ixmevex.compose.widgets.BentleyListSectionHeader
import de.ixmevex.compose.widgets.BentleySingleLineListItem
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.compose.widgets.BentleySwitch
import de.ixmevex.compose.widgets.VerticalSpacer2XL

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.settings.connectionstatus.ui.viewmodel.BluetoothAgreementState
import uk.co.obtenix.mybentley.settings.connectionstatus.ui.viewmodel.VehicleConnectionViewModel
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.requestsending.rememberUiRequestSendingPresenting

/**
 * Shows the agreement row. While inProgress is true a spinner replaces the switch, so the switch
 * cannot be toggled again until the request settles.
 */
@Composable
fun BLEAgreementItem(
    state: BluetoothAgreementState?,
    inProgress: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    BentleySingleLineListItem(
        title = composeString(R.string.vehicle_connection_bluetooth_agreement_title),
        endContent = {
            if (inProgress) {
                BentleyCircularProgressIndicator(
                    modifier = Modifier
                        .testTag("vehicle_connection_bluetooth_progress_indication")
                        .padding(horizontal = Spacings.spacing12)
                )
            } else {
                // The switch is checked only for Activated and disabled only for Unknown. A null
                // state therefore gives an unchecked but enabled switch, as does any other
                // non-Activated value.
                BentleySwitch(
                    modifier = Modifier.testTag("vehicle_connection_bluetooth_switch"),
                    checked = (state == BluetoothAgreementState.Activated),
                    enabled = (state != BluetoothAgreementState.Unknown),
                    onCheckedChange = onCheckedChange
                )
            }
        }
    )
}

/**
 * The whole row is clickable, and the trailing chevron is its only content.
 */
@Composable
fun BLEMissingPreconditionsItem(onClick: () -> Unit) {
    BentleySingleLineListItem(
        modifier = Modifier.clickable(onClick = onClick),
        title = composeString(R.string.vehicle_connection_bluetooth_missing_preconditions_title),
        endContent = { BentleyIcon(BentleyIcons.ChevronRight) }
    )
}

/**
 * A plain clickable row with a text title and no trailing content.
 */
@Composable
fun BluetoothServiceItem(
    text: String,
    onClick: () -> Unit
) {
    BentleySingleLineListItem(
        modifier = Modifier.clickable(onClick = onClick),
        title = text
    )
}

@Composable
fun VehicleConnectionBluetoothTabContent(viewModel: VehicleConnectionViewModel) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Created inside the column so it is remembered across recompositions. The same presenter
        // is shared by the toggle request and both fragment presentations.
        val requestSendingPresenting = rememberUiRequestSendingPresenting()
        // Each new uiState emission recomposes the column, which switches between spinner and
        // switch and shows or hides the preconditions row.
        val uiState by viewModel.uiState.collectAsState()

        VerticalSpacer2XL()
        BentleyListIndentDivider()

        BLEAgreementItem(
            state = uiState.bluetoothAgreementState,
            inProgress = uiState.isBluetoothAgreementInProgress,
            onCheckedChange = { checked ->
                viewModel.toggleBluetoothAgreement(requestSendingPresenting = requestSendingPresenting)
            }
        )

        // The row is shown only when hasMissingPreconditions is true. The list passed to the
        // fragment is read from viewModel.missingPreconditions at click time, not from uiState.
        if (uiState.hasMissingPreconditions) {
            BLEMissingPreconditionsItem(
                onClick = {
                    requestSendingPresenting.pushFragment(
                        BluetoothPreconditionsDetailsFragment.newInstance(
                            viewModel.missingPreconditions
                        )
                    )
                }
            )
        }

        BentleyStringText(
            text = composeString(R.string.vehicle_connection_bluetooth_footnote),
            modifier = Modifier
                .testTag("vehicle_connection_bluetooth_footnote")
                .padding(
                    horizontal = Spacings.spacing16,
                    vertical = Spacings.spacing24
                ),
            typography = BentleyTypography.tiny,
            textAlign = TextAlign.Center
        )

        BentleyListSectionHeader(sectionHeaderTitle = composeString(R.string.vehicle_connection_bluetooth_services_header))

        // Opens the services detail fragment, which is created without arguments, through the same
        // presenter as the preconditions row.
        BluetoothServiceItem(
            text = composeString(R.string.vehicle_connection_bluetooth_services_title),
            onClick = {
                requestSendingPresenting.pushFragment(
                    BluetoothServicesDetailsFragment.newInstance()
                )
            }
        )
    }
}
