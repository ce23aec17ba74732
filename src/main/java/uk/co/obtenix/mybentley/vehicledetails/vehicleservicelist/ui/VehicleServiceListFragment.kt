/*
 * Turns deactivatable-service values into user-facing strings by way of string resources. Each
 * function maps an enum value to a resource id with an exhaustive when, then formats it through
 * getFormattedString. Because the when is exhaustive, adding an enum constant fails compilation
 * until a resource is mapped here.
 *
 * Shows a Compose screen listing a vehicle's deactivatable services, each row with a switch or,
 * where deactivation applies, an info button that opens a dialog with the reason. The view model
 * is held through restorableState and is set in create, so it is there before onCreateView reads
 * it. onCreateView copies the view model's services into a state list once and passes it, with a
 * request presenter, through the toolbar content, the header and the lazy list. Tapping an enabled
 * row launches a request through the presenter. On success, or after a short wait on a
 * locked-service-list conflict, the vehicle's capabilities are fetched again; any other failure
 * shows an SDK error banner.
 */
package uk.co.obtenix.mybentley.vehicledetails.vehicleservicelist.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.lifecycleScope
import de.ixmevex.bentleyui.components.BannerGroup
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyIconButton
import de.ixmevex.compose.widgets.BentleyListItem
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.compose.widgets.BentleySwitch
import de.ixmevex.compose.widgets.Divider
import de.ixmevex.compose.widgets.VerticalSpacer2XL
import de.ixmevex.viewbinders.observeAsState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import technology.cariad.cat.httpclient.HttpError
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.exceptions.MBBHttpError
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.AlertDialogs
import uk.co.obtenix.mybentley.common.service.rolesandrights.DeactivationReason
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.fragment.restorableState
import uk.co.obtenix.mybentley.observables.userfacingString
import uk.co.obtenix.mybentley.observables.userfacingTitle
import uk.co.obtenix.mybentley.ui.banner.presentSdkError
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.util.kotlin.getFormattedString
import uk.co.obtenix.mybentley.util.requestsending.UIRequestSendingPresenting
import uk.co.obtenix.mybentley.util.requestsending.launchRequestWithCompletion
import uk.co.obtenix.mybentley.util.requestsending.rememberUiRequestSendingPresenting
import uk.co.obtenix.mybentley.vehicledetails.vehicleservicelist.ui.viewmodel.DeactivatableServiceViewModel
import uk.co.obtenix.mybentley.vehicledetails.vehicleservicelist.ui.viewmodel.VehicleServiceListViewModel
import uk.co.obtenix.mybentley.vehicledetails.vehicleservicelist.ui.viewmodel.VehicleServiceListViewModel.DeactivatableServiceType

/**
 * Builds the confirmation text for activating or deactivating a service, with serviceName as the
 * format argument. For example, the theft alarm's name is filled into the activate message.
 */
private fun buildPurposeMessage(purpose: DeactivatableServiceViewModel.Purpose, serviceName: String): String {
    val messageRes = when (purpose) {
        DeactivatableServiceViewModel.Purpose.ACTIVATE -> R.string.vehicle_service_activate_message
        DeactivatableServiceViewModel.Purpose.DEACTIVATE -> R.string.vehicle_service_deactivate_message
    }
    return getFormattedString(messageRes, serviceName)
}

/**
 * Gives the display name for a service type, fit to pass as the serviceName argument of
 * buildPurposeMessage.
 */
fun DeactivatableServiceType.serviceName(): String {
    val nameRes = when (this) {
        DeactivatableServiceType.THEFT_ALARM -> R.string.vehicle_service_name_theft_alarm
        DeactivatableServiceType.RLU -> R.string.vehicle_service_name_remote_lock_unlock
        DeactivatableServiceType.CAR_FINDER -> R.string.vehicle_service_name_car_finder
        DeactivatableServiceType.STATUS_REPORT -> R.string.vehicle_service_name_status_report
        DeactivatableServiceType.VALET_ALERT -> R.string.vehicle_service_name_valet_alert
        DeactivatableServiceType.SPEED_ALERT -> R.string.vehicle_service_name_speed_alert
        DeactivatableServiceType.GEOFENCING -> R.string.vehicle_service_name_geofencing
        DeactivatableServiceType.RHF -> R.string.vehicle_service_name_remote_honk_and_flash
        DeactivatableServiceType.RAH -> R.string.vehicle_service_name_remote_heating
        DeactivatableServiceType.RBC -> R.string.vehicle_service_name_remote_battery_charge
        DeactivatableServiceType.RPC -> R.string.vehicle_service_name_remote_climatisation
        DeactivatableServiceType.RTS -> R.string.vehicle_service_name_remote_trip_statistics
    }
    return getFormattedString(nameRes)
}

class VehicleServiceListFragment : BaseFragment() {

    companion object {
        /**
         * This is the only place the view model is assigned; the rest of the fragment reads it
         * back through the delegate.
         */
        fun create(viewModel: VehicleServiceListViewModel): VehicleServiceListFragment =
            VehicleServiceListFragment().also { it.viewModel = viewModel }
    }

    /**
     * The state key is built from the class's simple name, giving for example
     * "viewModel<VehicleServiceListViewModel>".
     */
    private var viewModel: VehicleServiceListViewModel by restorableState(
        "viewModel<${VehicleServiceListViewModel::class.simpleName}>"
    )

    override var title: String? = getStringWithArgs(R.string.menu_controls_and_services)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        bentleyComposeViewForBaseFragment(inflater) {
            // remember has no keys, so the services are copied once when this composition starts;
            // items added to viewModel.services after that do not appear in this list.
            val services = remember { viewModel.services.toMutableStateList() }
            VehicleServiceListContent(services, rememberUiRequestSendingPresenting())
        }

    @Composable
    private fun VehicleServiceListContent(services: List<DeactivatableService>, uiRequestSendingPresenting: UIRequestSendingPresenting) {
            // The toolbar title comes from a different string resource than the fragment's own
            // title property.
            ToolbarContent(
                title = getStringWithArgs(R.string.vehicle_services_controls_and_services),
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    ServiceListHeader()
                    VehicleServiceListList(services, uiRequestSendingPresenting)
                }
            }
    }

    @Composable
    fun ServiceListHeader() {
        VerticalSpacer2XL()
        // The explanatory text is centred and padded on both sides, with large spacers above and
        // below it and a divider ending the header.
        BentleyStringText(
            composeString(R.string.vehicle_services_here,),
            modifier = Modifier.padding(horizontal = Spacings.spacing16),
            textAlign = TextAlign.Center,
            typography = BentleyTypography.content
        )
        VerticalSpacer2XL()
        Divider()
    }

    @Composable
    fun VehicleServiceListList(services: List<DeactivatableService>, uiRequestSendingPresenting: UIRequestSendingPresenting) {
        LazyColumn {
            // The key is each service's display name, so names must be unique: LazyColumn throws
            // when two items share a key.
            items(
                items = services,
                key = { service ->
                    service.userFacingName
                }
            ) { service ->
                val switchState = service.viewModel.serviceState.observeAsState()
                // The whole row handles the tap, and isClickable from the observed state decides
                // whether it reacts. The switch below has no change handler, so it only shows
                // isChecked.
                BentleyListItem(
                    modifier = Modifier.clickable(
                        enabled = switchState.value.isClickable,
                        onClick = {
                            toggleService(uiRequestSendingPresenting, service)
                        },
                    ),
                    horizontalPadding = Spacings.spacing24,
                    endContent = {
                        if (switchState.value.showsDeactivate) {
                            // The info button replaces the switch while showsDeactivate is true,
                            // and it opens the dialog with the deactivation reason from the
                            // current state.
                            BentleyIconButton (
                                icon = R.drawable.ic_deactivation_info,
                                onClick = {
                                        showDeactivationDialog(uiRequestSendingPresenting, switchState.value.deactivationReason)
                                },
                                contentDescription = composeString(R.string.deactivation_reason_stop_service),
                            )
                        } else {
                            BentleySwitch(
                                checked = switchState.value.isChecked,
                                onCheckedChange = null,
                            )
                        }
                    },
                    showBottomContent = !switchState.value.showsDeactivate,
                    title = service.userFacingName
                )
            }
        }
    }

    /**
     * Each text falls back on its own: a null reason gives the generic deactivation title and the
     * last-active-service message.
     */
    private fun showDeactivationDialog(
        presenting: UIRequestSendingPresenting,
        deactivationReason: DeactivationReason?
    ) {
        val dialogueTitle = deactivationReason?.userfacingTitle
            ?: getStringWithArgs(R.string.vehicle_services_deactivation_title)
        val dialogueContent = deactivationReason?.userfacingString
            ?: getStringWithArgs(R.string.vehicle_services_last_active_service)

        presenting.showDialog(AlertDialogs.createMessageDialog(dialogueTitle, dialogueContent))
    }

    private fun toggleService(
        presenting: UIRequestSendingPresenting,
        service: DeactivatableService,
    ) {
        // The loading handler only updates the progress text, and only when showsProgress is true.
        // The text is built from the service's purpose and name. The request switches the service.
        presenting.launchRequestWithCompletion(
            handleLoadingChanged = { showsProgress ->
                if (showsProgress) {
                    presenting.setProgressText(
                        toggleProgressText(service.viewModel.purpose, service.userFacingName)
                    )
                }
            },
            handleSuccess = {
                presenting.hide(true)
                service.viewModel.vehicle.capabilities.fetchCapabilities()
            },
            handleFailure = { error ->
                if ((error as MBBError).isServiceListLocked()) {
                    // Refresh the capabilities after a short wait instead of showing an error
                    lifecycleScope.launch(Dispatchers.Main) {
                        // The progress stays on screen during the 2.5-second wait and the refetch,
                        // because hide runs only after fetchCapabilities. The coroutine belongs to
                        // lifecycleScope and ends with the fragment's lifecycle.
                        delay(2500L)
                        service.viewModel.vehicle.capabilities.fetchCapabilities()
                        presenting.hide(true)
                    }
                } else {
                    // The progress is hidden before the banner appears. The banner is prefixed
                    // with the service name and placed in the services-activation group.
                    presenting.hide(true)
                    presenting.presentSdkError(
                        title = service.userFacingName,
                        error = error,
                        group = BannerGroup.SERVICES_ACTIVATION
                    )
                }
            }
        ) { service.viewModel.toggle() }
    }

    private fun toggleProgressText(purpose: DeactivatableServiceViewModel.Purpose, serviceName: String): String =
        when (purpose) {
            DeactivatableServiceViewModel.Purpose.ACTIVATE -> getStringWithArgs(R.string.vehicle_services_activating, serviceName)
            DeactivatableServiceViewModel.Purpose.DEACTIVATE -> getStringWithArgs(R.string.vehicle_services_deactivating, serviceName)
        }

    // True for a conflict response whose body contains the locked service list key
    private fun MBBError.isServiceListLocked(): Boolean {
        // Every step of the chain must match. The error must be MBBError.Http wrapping an
        // MBBHttpError.Client, whose httpError is an UnrecognizedResponse with status conflict.
        // Any other shape gives false or null, and the final == true turns null into false.
        val isLocked =
            (this as? MBBError.Http)?.error?.let {
                if (it is MBBHttpError.Client) {
                    val unrecognisedResponse = it.httpError as? HttpError.UnrecognizedResponse
                    if (unrecognisedResponse != null) {
                        // hasCorrectCode is a plain Boolean here, so the == true check at the end
                        // only matters for hasCorrectKey.
                        val hasCorrectCode = unrecognisedResponse.httpResponse.status == HttpStatus.conflict
                        // The body bytes are decoded as UTF-8 and searched for the key text. A
                        // null body makes this value null, which counts as not locked.
                        val hasCorrectKey =
                            unrecognisedResponse.httpResponse.data?.let { body ->
                                String(body, Charsets.UTF_8).contains("mbbc.subscription.servicelist.locked")
                            }
                        hasCorrectCode == true && hasCorrectKey == true
                    } else
                        false
                } else
                    false
            } == true
        // For example, a conflict response whose body contains the servicelist.locked key returns
        // true, while the same body with any other status returns false.
        return isLocked
    }


}
