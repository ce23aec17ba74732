/*
 * Shows a Compose testing screen for BLE identification inside a fragment. The screen has a
 * consent switch, the device public key with an upload button, the Bluetooth and location
 * permission status, and the BLE data stored for each vehicle. The view model's state flow drives
 * the consent, loading, key and permission rows, while the vehicle rows are read straight from the
 * view model. User actions go through one remembered UIRequestSendingPresenting: toggleAgreement
 * and the upload button each launch a suspending view-model request with
 * launchRequestWithProgress, then show a success or error banner through that same presenter.
 */
package uk.co.obtenix.mybentley.gem.testing.bleidentification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyButton
import de.ixmevex.compose.widgets.BentleyListIndentDivider
import de.ixmevex.compose.widgets.BentleyListSectionHeader
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.compose.widgets.BentleySwitch

import technology.cariad.cat.bleident.BLEInformationState

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.fragment.restorableState
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.kotlin.errorOrSuccessResult
import uk.co.obtenix.mybentley.util.requestsending.UIRequestSendingPresenting
import uk.co.obtenix.mybentley.util.requestsending.launchRequest
import uk.co.obtenix.mybentley.util.requestsending.rememberUiRequestSendingPresenting

class BLEIdentificationGemFragment : BaseFragment() {
    /**
     * The toolbar text is passed to ToolbarContent in onCreateView, so nothing here sets this
     * title.
     */
    override var title: String? = null

    /**
     * Every read goes through the restorableState delegate, so the composables and request
     * callbacks below use whichever view model it holds when they run.
     */
    var viewModel by restorableState<BLEIdentificationGemViewModel>("viewModel<${BLEIdentificationGemViewModel::class.simpleName}>")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = bentleyComposeViewForBaseFragment(inflater) {
        // Collecting the flow as Compose state makes the consent, loading, key and permission rows
        // recompose whenever the view model emits a new TestingBleIdentState.
        val uiState by viewModel.getState().collectAsState()
        // A single presenter is remembered for the whole screen, so the switch, the upload button
        // and the banners they trigger all share it.
        val uiRequestSendingPresenting = rememberUiRequestSendingPresenting()

        ToolbarContent(composeString(R.string.stringResBleIdentTitle)) {
            LazyColumn(modifier = Modifier.fillMaxWidth()) {
                item {
                    uiRequestSendingPresenting.BLEAgreementItem(uiState)
                    BentleyListIndentDivider()
                }
                item {
                    PublicKeyItem(uiState)
                    BentleyListIndentDivider()
                    uiRequestSendingPresenting.UploadPublicKeyItem()
                }
                item {
                    PermissionStatusItem(uiState)
                }
                item {
                    BLEVehicles()
                }
            }
        }
    }

    @Composable
    fun UIRequestSendingPresenting.BLEAgreementItem(uiState: TestingBleIdentState) {
        Column {
            Row(
                modifier = Modifier.padding(
                    vertical = Spacings.spacing8,
                    horizontal = Spacings.spacing16
                ),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                BentleyStringText(
                    text = composeString(R.string.stringResR3),
                    modifier = Modifier.weight(1F),
                )
                // The remember keys include uiState because the lambda captures it; without key3,
                // a stale lambda would keep sending the request chosen by an older
                // isAgreementGiven.
                BentleySwitch(
                    checked = uiState.agreementGiven,
                    onCheckedChange = remember(
                        key1 = this@BLEIdentificationGemFragment,
                        key2 = this@BLEAgreementItem,
                        key3 = uiState,
                    ) {
                        // The current agreement state decides the request, not the switch's new value
                        { agreed -> toggleAgreement(this@BLEAgreementItem, uiState.agreementGiven) }
                    },
                )
            }

            // Only toggleAgreement passes a uiState callback that calls setLoading, so in this
            // file only the agreement requests turn this bar on and off.
            if (uiState.isLoading) {
                LinearProgressIndicator(
                    modifier = Modifier.fillMaxWidth(),
                    color = BentleyTheme.colors.primary,
                    trackColor = BentleyTheme.colors.secondary
                )
            }
        }
    }

    @Composable
    fun BLEVehicle(vehicle: VehicleInformation) {
        Column(
            modifier = Modifier.padding(Spacings.spacing16)
        ) {
            val state = vehicle.bleInformationState
            // The when is exhaustive over the sealed states plus null, and a missing state shows
            // the same text as NotAvailable.
            val status = when (state) {
                is BLEInformationState.Available -> composeString(R.string.stringResD3)
                is BLEInformationState.Outdated -> composeString(R.string.stringResF3)
                null, is BLEInformationState.NotAvailable -> composeString(R.string.stringResE3)
            }

            // The fallback covers any null link in the chain. For example, an Available state
            // whose bleInformation has a null symmetricTransceiverSecret still prints "(none)"
            // instead of a hex string.
            val secret =
                state?.bleInformation?.symmetricTransceiverSecret?.let { secret -> secret.toHexString() }
                    ?: "(none)"
            // The key is hex-encoded the same way as the secret, with the same "(none)" fallback
            // when the state, its bleInformation or the key is null.
            val pulicKey = state?.bleInformation?.publicKey?.let { key -> key.toHexString() }
                ?: "(none)"

            BentleyStringText(
                text = composeString(
                    R.string.stringResJ3,
                    vehicle.name
                )
            )
            BentleyStringText(
                text = composeString(
                    R.string.stringResK3,
                    vehicle.vin
                )
            )
            BentleyStringText(
                text = composeString(
                    R.string.stringResG3,
                    status
                )
            )
            BentleyStringText(
                text = composeString(
                    R.string.stringResH3,
                    secret
                )
            )
            BentleyStringText(
                text = composeString(
                    R.string.stringResC3,
                    pulicKey
                )
            )

        }
    }

    @Composable
    fun BLEVehicles() {
        BentleyListSectionHeader(
            sectionHeaderTitle = composeString(R.string.stringResI3)
        )
        Column {
            // Each composition rebuilds the VehicleInformation objects from vehicleList in list
            // order, and a divider follows every vehicle, including the last one.
            viewModel.getVehicleList().forEach { vehicle ->
                BLEVehicle(viewModel.createVehicleInformation(vehicle))
                BentleyListIndentDivider()
            }
        }
    }

    @Composable
    fun PermissionStatusItem(uiState: TestingBleIdentState) {
        Column {
            BentleyListSectionHeader(
                sectionHeaderTitle = composeString(R.string.stringResY3),
            )
            // Both permission rows take their text and colour from PermissionItemState, so the
            // view model decides how each state reads and how it is coloured.
            PermissionsItem(
                composeString(R.string.stringResU3),
                uiState.bluetoothPermissionState,
            )
            BentleyListIndentDivider()
            PermissionsItem(
                composeString(R.string.stringResX3),
                uiState.locationPermissionState,
            )
        }

    }

    @Composable
    fun PermissionsItem(
        permissionTitle: String,
        permissionStatus: PermissionItemState,
    ) {
        Row(
            modifier = Modifier
                .padding(Spacings.spacing16),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // With weight 1 the title fills the width the status does not use, which keeps the
            // status text at the right edge at its natural width.
            BentleyStringText(
                text = permissionTitle,
                modifier = Modifier.weight(1f),

                )
            BentleyStringText(
                text = permissionStatus.text,
                typography = BentleyTypography.content.withColor(permissionStatus.color)
            )
        }
    }

    @Composable
    fun PublicKeyItem(uiState: TestingBleIdentState) {
        Column(modifier = Modifier.padding(Spacings.spacing16)) {
            BentleyStringText(
                text = composeString(R.string.stringResPublicKeyTitle)
            )

            // The key is shown exactly as the state string holds it. onSuccess of the upload calls
            // refreshPublicKey, which is how a new value can reach this row.
            BentleyStringText(
                text = uiState.publicKey,
                typography = BentleyTypography.medium
            )
        }
    }

    @Composable
    fun UIRequestSendingPresenting.UploadPublicKeyItem() {
        // Only the fragment and presenter are keys here. The lambda reads viewModel when it runs,
        // so it needs no ui state to stay current.
        BentleyButton(
            onClick = remember(this@BLEIdentificationGemFragment, this@UploadPublicKeyItem) {
                {
                    // No uiState callback is passed, so this request leaves the loading flag
                    // alone. On success the key is refreshed before the banner shows.
                    this@UploadPublicKeyItem.launchRequest(
                        block = {
                            viewModel.awaitBleFetch().errorOrSuccessResult()
                        },
                        handleSuccess = {
                            viewModel.refreshPublicKey()
                            viewModel.showNavigationBanner(R.string.stringResB3,
                                this@UploadPublicKeyItem)
                        },
                        handleFailure = {
                            viewModel.showSdkError(
                                R.string.stringResB3,
                                it,
                                this@UploadPublicKeyItem
                            )
                        },
                    )
                }
            },
            text = composeString(R.string.stringResUploadPublicKey),
            modifier = Modifier.padding(Spacings.spacing16)
        )
    }

    /**
     * The request is chosen by the agreement value the caller passes in, which the switch takes
     * from uiState. A true value starts awaitBleRefresh, and a false value starts
     * awaitBleActivation. Each request reports its result in a banner with its own title string.
     */
    fun toggleAgreement(uiPresenting: UIRequestSendingPresenting, agreementGiven: Boolean) {
        if (agreementGiven) {
            // setLoading gets the loading flag from launchRequestWithProgress, which is what shows
            // and hides the progress bar under the switch.
            uiPresenting.launchRequest(
                handleLoadingChanged = { isLoading ->
                    viewModel.setLoading(isLoading)
                },
                block = {
                    viewModel.awaitBleRefresh().errorOrSuccessResult()
                },
                handleSuccess = {
                    viewModel.showNavigationBanner(R.string.stringResZ3, uiPresenting)
                },
                handleFailure = {
                    viewModel.showSdkError(R.string.stringResZ3, it, uiPresenting)
                },
            )
        } else {
            // This branch runs when the current state shows no agreement yet.
            uiPresenting.launchRequest(
                handleLoadingChanged = { isLoading ->
                    viewModel.setLoading(isLoading)
                },
                block = {
                    viewModel.awaitBleActivation().errorOrSuccessResult()
                },
                handleSuccess = {
                    viewModel.showNavigationBanner(R.string.stringResS3, uiPresenting)
                    viewModel.preconditionsViewModel.presentSetupIfNeeded(uiPresenting)
                },
                handleFailure = {
                    viewModel.showSdkError(R.string.stringResS3, it, uiPresenting)
                },
            )
        }
    }

    /**
     * The companion object has no members in this code.
     */
    companion object
}
