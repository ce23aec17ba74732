/*
 * View model of the vehicle-tracking service for the theft alarm screens: the tracking setup
 * status, the alarm state the car reports, the registration details, the special modes and the security centre numbers. The
 * details tab follows detailsState, rebuilt whenever the registration or the alarm state changes.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui

import de.ixmevex.bentleyconnector.vehicletracking.Registration
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import de.ixmevex.bindables.observe
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import technology.cariad.cat.mbb.vehicletracking.SecureCenter
import technology.cariad.cat.mbb.vehicletracking.SystemState
import technology.cariad.cat.mbb.vehicletracking.VehicleTrackingStatus
import uk.co.obtenix.mybentley.common.service.mbb.RefreshableVehicleServiceViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.data.VTSService
import uk.co.obtenix.mybentley.theftalarm.vts.data.model.VTSSoCPhoneNumber
import uk.co.obtenix.mybentley.theftalarm.vts.ui.specialmodes.VTSSpecialModesViewModel
import uk.co.obtenix.mybentley.util.loadables.SuspendLoadable
import uk.co.obtenix.mybentley.vehicle.Vehicle
import technology.cariad.cat.mbb.vehicletracking.SetupStatus as MbbSetupStatus

class VTSViewModel private constructor(
    vehicle: Vehicle,
    override val service: VTSService,
) : RefreshableVehicleServiceViewModel<VTSService>(vehicle, service) {

    /** The alarm state the car reports. */
    enum class Status { ATTENDANCE, ALARM, THEFT }

    /** Whether tracking is set up for the car. */
    sealed class SetupStatus {
        data object NotSetUp : SetupStatus()
        data object Pending : SetupStatus()
        data object MissingLicense : SetupStatus()
        data object SetUp : SetupStatus()
    }

    data class VTSDetailsUiState(val registration: Registration?, val vin: String, val status: Status?)

    val setupStatus: ValueBindable<SetupStatus?> = computedBindable(service.setupStatusLoadable) {
        when (service.setupStatusLoadable.value as MbbSetupStatus?) {
            MbbSetupStatus.NOT_SETUP -> SetupStatus.NotSetUp
            MbbSetupStatus.PENDING -> SetupStatus.Pending
            MbbSetupStatus.MISSING_LICENSE -> SetupStatus.MissingLicense
            MbbSetupStatus.SETUP, MbbSetupStatus.SETUP_AND_PROVISIONING -> SetupStatus.SetUp
            null -> null
        }
    }

    val status: ValueBindable<Status?> = computedBindable(service.trackingStatus) {
        when ((service.trackingStatus.value as VehicleTrackingStatus?)?.systemState) {
            SystemState.ATTENDANCE -> Status.ATTENDANCE
            SystemState.ALARM -> Status.ALARM
            SystemState.THEFT -> Status.THEFT
            null -> null
        }
    }

    val registrationBindable: SuspendLoadable<*, *>
        get() = service.registrationLoadable

    /** True while a tracking action sent to the car is still running. */
    val pending: ValueBindable<Boolean> = computedBindable(service.actionsBindable) { service.actionsBindable.value.isNotEmpty() }

    val specialModes = VTSSpecialModesViewModel(vehicle, service)

    /** The numbers of the security centre, to call when the alarm has gone off. */
    val phoneNumbers: List<VTSSoCPhoneNumber>
        get() = (service.secureCenterLoadable.value as SecureCenter?)?.numbers.orEmpty().map { VTSSoCPhoneNumber(it) }

    private val detailsStateFlow = MutableStateFlow(buildDetailsState())
    val detailsState: StateFlow<VTSDetailsUiState> = detailsStateFlow

    private fun buildDetailsState() =
        VTSDetailsUiState(service.registrationLoadable.value, service.mbbVehicle.vin, status.value)

    /** Read while the base class is constructed, before `service` is set: so through rolesAndRights. */
    override val supportedServices: Set<SuspendLoadable<*, *>>
        get() = rolesAndRights.let { setOf(it.setupStatusLoadable, it.registrationLoadable) }

    init {
        service.registrationLoadable.observe { detailsStateFlow.value = buildDetailsState() }
        status.observe { detailsStateFlow.value = buildDetailsState() }
    }

    companion object {
        fun create(vehicle: Vehicle, service: VTSService) = VTSViewModel(vehicle, service)
    }
}
