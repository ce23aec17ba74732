/*
 * Renders the Wi-Fi tab of the vehicle connection settings as one scrollable column driven by the
 * view model's uiState flow. VehicleConnectionWifiTabContent lists each Wi-Fi connection row
 * first, then the optional unit description, the BMS switch, the optional background-permission
 * row and a closing background description. A single presenter from
 * rememberUiRequestSendingPresenting is shared by the switch, which launches the connection
 * request through it, and the permission row, which uses it to open the battery usage settings.
 */
package uk.co.obtenix.mybentley.settings.connectionstatus.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyIcon
import de.ixmevex.compose.widgets.BentleyListIndentDivider
import de.ixmevex.compose.widgets.BentleySingleLineListItem
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.compose.widgets.BentleySwitch
import de.ixmevex.compose.widgets.VerticalSpacerXL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.rhmi.BatteryUsageSettingsFragment
import uk.co.obtenix.mybentley.settings.connectionstatus.domain.VehicleConnectionState
import uk.co.obtenix.mybentley.settings.connectionstatus.ui.viewmodel.VehicleConnectionViewModel
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.requestsending.UIRequestSendingPresenting
import uk.co.obtenix.mybentley.util.requestsending.rememberUiRequestSendingPresenting

/**
 * Stateless switch row: it shows whatever checked value the caller passes and reports toggles
 * through onCheckChanged without storing them.
 */
@Composable
fun BMSConnectionItem(
    checked: Boolean,
    onCheckChanged: (Boolean) -> Unit
) {
    BentleySingleLineListItem(
        title = R.string.vehicle_connection_bms_item.composeString(),
        endContent = {
            BentleySwitch(
                checked = checked,
                modifier = Modifier.testTag("switch_enable_bcm_vehicle_connection"),
                onCheckedChange = onCheckChanged
            )
        }
    )
}

/**
 * Declared as an extension on UIRequestSendingPresenting so the click handler can call
 * presentFragment on the receiver; the caller must supply a presenter to show it.
 */
@Composable
fun UIRequestSendingPresenting.BackgroundPermissionItem() {
    BentleySingleLineListItem(
        modifier = Modifier.clickable {
            // Creates a new battery usage settings fragment on every tap and hands it to the
            // presenter.
            pushFragment(BatteryUsageSettingsFragment.create())
        },
        title = R.string.vehicle_connection_background_permission.composeString(),
        endContent = {
            UiSettingsWarningIcon()
        }
    )
}

@Composable
fun VehicleConnectionWifiTabContent(viewModel: VehicleConnectionViewModel) {
    // Collecting uiState here makes the whole column recompose whenever the view model emits a new
    // state.
    val uiState by viewModel.uiState.collectAsState()
    // Remembered so the same presenter survives recomposition and serves both the switch and the
    // permission row below.
    val presenting = rememberUiRequestSendingPresenting()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        VerticalSpacerXL()

        // Emits one row per item in list order; an empty list simply leaves the spacer followed by
        // the rest of the column.
        uiState.items.forEach { connection ->
            WifiConnectionItem(connection)
        }

        // Reads connectionState.value directly rather than collecting it, so the description
        // appears for every state other than Connected.
        if (viewModel.connectionState.value != VehicleConnectionState.Connected) {
            BentleyStringText(
                text = R.string.vehicle_connection_unit_description.composeString(),
                modifier = Modifier
                    .testTag("textView_unit_description_vehicle_connection")
                    .padding(
                        horizontal = Spacings.spacing16,
                        vertical = Spacings.spacing16
                    ),
                textAlign = TextAlign.Center,
                typography = BentleyTypography.labelLight
            )
        }
        BentleyListIndentDivider()
        // The switch shows uiState.isBmsEnabled, so its position changes only when the view model
        // emits a new state, not when the user taps it.
        BMSConnectionItem(
            checked = uiState.isBmsEnabled,
            onCheckChanged = { _ ->
                presenting.launch(Dispatchers.Default) {
                    viewModel.requestConnection(presenting)
                }
            },
        )

        // Driven by uiState, so the row appears or disappears as the view model updates
        // showBackgroundPermission.
        if (uiState.showBackgroundPermission) {
            presenting.BackgroundPermissionItem()
        }

        BentleyStringText(
            text = R.string.vehicle_connection_background_description.composeString(),
            modifier = Modifier
                .testTag("textView_unit_description_vehicle_connection_in_background")
                .padding(
                    horizontal = Spacings.spacing16,
                    vertical = Spacings.spacing24
                ),
            textAlign = TextAlign.Center,
            typography = BentleyTypography.subText
        )
    }
}

@Composable
fun WifiConnectionItem(item: VehicleConnectionViewModel.WifiConnectionItem) {
    // Only rows with an onClick action get the clickable modifier, so rows without one show no
    // click feedback.
    val modifier = if (item.onClick != null) {
        Modifier.clickable {
            item.onClick.invoke()
        }
    } else {
        Modifier
    }
    // Padding is applied after clickable, so the clickable area includes the padding around the
    // content.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = Spacings.spacing16,
                vertical = Spacings.spacing16
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Icon resource and tint both come from the item's icon, letting the view model signal
        // status through colour.
        BentleyIcon(
            modifier = Modifier
                .testTag("imageView_connection_type_vehicle_connection")
                .size(20.dp),
            id = item.icon.iconRes,
            tint = item.icon.iconTint()
        )
        // Title and status stack vertically, inset from the icon by the start padding.
        Column(
            modifier = Modifier.padding(start = Spacings.spacing24),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            BentleyStringText(
                modifier = Modifier.testTag("textView_connection_type_title_vehicle_connection"),
                text = item.title,
                typography = BentleyTypography.label
            )
            BentleyStringText(
                modifier = Modifier.testTag("textView_connection_type_status_vehicle_connection"),
                text = item.status,
                typography = BentleyTypography.labelLight
            )
        }
    }
}
