/*
 * Wraps the vehicle's remote heating service for the app. The base class receives mbbVehicle.remoteHeatingService
 * and supplies mbbService, from which the pending-action coordinator, the refresh check and the
 * report refresh node are all built. Pending actions are held in a bindable list and events in a
 * replaying flow, and both exist before init passes this service to the coordinator. Failed
 * actions are turned into PendingActionError.RAH exceptions.
 */
package uk.co.obtenix.mybentley.rah.data

import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.mutableBindableOf
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import kotlinx.coroutines.flow.MutableSharedFlow
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinator
import technology.cariad.cat.mbb.pendingaction.PendingStatus
import technology.cariad.cat.mbb.pendingaction.addActionObserver
import technology.cariad.cat.mbb.remoteheating.HeaterMode
import technology.cariad.cat.mbb.remoteheating.HeatingAction
import technology.cariad.cat.mbb.remoteheating.HeatingActionError
import technology.cariad.cat.mbb.remoteheating.HeatingReport
import technology.cariad.cat.mbb.remoteheating.RemoteHeatingService
import technology.cariad.cat.mbb.remoteheating.TimerId
import technology.cariad.cat.mbb.remoteheating.DepartureTimer
import technology.cariad.cat.utility.completion.awaitResult
import technology.cariad.cat.utility.measurement.TimeMeasurement
import uk.co.obtenix.mybentley.common.service.data.PendingAction
import uk.co.obtenix.mybentley.common.service.mbb.data.MBBPendingAction
import uk.co.obtenix.mybentley.common.service.mbb.data.SinglePendingActionService
import uk.co.obtenix.mybentley.common.service.mbb.data.VehicleReportRefreshableRolesAndRightsService
import uk.co.obtenix.mybentley.errorhandling.PendingActionError
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.util.loadables.AffectedVehicle
import uk.co.obtenix.mybentley.util.loadables.StalenessTimeout
import uk.co.obtenix.mybentley.util.refresh.RefreshTask
import uk.co.obtenix.mybentley.util.refresh.createMbbServiceNode

/**
 * This service gives access to the vehicle's remote heating functionality and its
 * [HeatingReport].
 *
 * @param mbbVehicle The [Vehicle] instance to access the remote heating functionality from.
 * @param persistenceDelegate The [PersistenceDelegate] instance to be used during processing.
 */
class RAHService(mbbVehicle: Vehicle, persistenceDelegate: PersistenceDelegate) :
	VehicleReportRefreshableRolesAndRightsService<RemoteHeatingService, HeatingReport>(mbbVehicle.remoteHeatingService),
	SinglePendingActionService<HeatingAction> {
	override val persistenceDelegate = persistenceDelegate

	/**
	 * The vehicle's remote heating service under its own type.
	 */
	val remoteHeatingService: RemoteHeatingService = mbbVehicle.remoteHeatingService

	/**
	 * The latest heating report, or null before one has loaded.
	 */
	val heatingReport: ValueBindable<HeatingReport?> = computedBindable(reportLoadable) { reportLoadable.value as? HeatingReport }

	override val serviceId: String
		get() = "rah"

	/**
	 * Built once with the service, so every caller reads the same coordinator, and
	 * the init block below relies on it already being set.
	 */
	override val coordinator: PendingActionCoordinator<HeatingAction> = remoteHeatingService.coordinator

	/**
	 * replay = 1 keeps the latest event. A collector that subscribes after an emission receives
	 * that event at once; one that subscribes before any emission receives nothing until the next.
	 */
	override val events = MutableSharedFlow<PendingAction<HeatingAction>>(replay = 1)

	/**
	 * Starts as an empty list, and actionsBindable is this same bindable every time.
	 */
	override val actionsBindable: MutableBindable<List<PendingAction<HeatingAction>>> = mutableBindableOf(emptyList())

	/**
	 * Re-evaluated through remoteHeatingService.isEnabled() on every call; nothing is cached here.
	 */
	override val isRefreshAllowed: Boolean
		get() = remoteHeatingService.isEnabled()

	/**
	 * The report counts as stale after five minutes. The refresh task and the affected vehicle
	 * both use the same mbbVehicle.vin value, wrapped as AffectedVehicle.Vin.
	 */
	override val refreshNode = createMbbServiceNode(
		debugDescription = "RAH Report",
		mbbService = remoteHeatingService,
		stalenessTimeout = StalenessTimeout.FIVE_MINUTES,
		refreshTask = RefreshTask.RemoteHeatingStatus(AffectedVehicle.Vin(mbbVehicle.vin)),
		affectedVehicle = AffectedVehicle.Vin(mbbVehicle.vin),
	)

	/**
	 * Kotlin runs initializers in declaration order, so every field above, including events and
	 * actionsBindable, is set before this service is passed as the observer. Moving this block
	 * higher would expose unset fields to any call made during registration.
	 */
	init {
		coordinator.addActionObserver(true, observer = this)
	}

	/**
	 * pendingStatus is not consulted: the error is built from action.error alone, and it is returned
	 * rather than thrown, so the caller decides how to raise it.
	 */
	override suspend fun handleFailedAction(action: MBBPendingAction, pendingStatus: PendingStatus): PendingActionError {
		return PendingActionError.RAH((action as HeatingAction).error)
	}

	companion object

	/**
	 * Object listing the known RAH errors.
	 */
	object RAHErrors {
		/**
		 * Each entry wraps a fixed integer code, running 0 to 16 in sequence and then 100, 200 and
		 * 999, with no code repeated.
		 */
		val Unknown = HeatingActionError(0)
		val InvalidRequest = HeatingActionError(1)
		val InvalidVin = HeatingActionError(2)
		val InvalidTimer = HeatingActionError(3)
		val InvalidMode = HeatingActionError(4)
		val NotAvailable = HeatingActionError(5)
		val TemperatureOutOfRange = HeatingActionError(6)
		val NoPermission = HeatingActionError(7)
		val Conflict = HeatingActionError(8)
		val Busy = HeatingActionError(9)
		val LimitExceeded = HeatingActionError(10)
		val NotSupported = HeatingActionError(11)
		val Unreachable = HeatingActionError(12)
		val VehicleLocked = HeatingActionError(13)
		val Expired = HeatingActionError(14)
		val Cancelled = HeatingActionError(15)
		val Rejected = HeatingActionError(16)
		val ServerError = HeatingActionError(100)
		val Timeout = HeatingActionError(200)
		val UnknownFault = HeatingActionError(999)
	}

	/*
	  Interface
	 */

	/**
	 * Starts the vehicle's climatisation immediately.
	 *
	 * @param climatisationDuration The duration of the climatisation.
	 * @param spin The SPIN (Service Personal Identification Number) for the vehicle.
	 *
	 * @return The [HeatingAction] identifying the initiated action.
	 */
	suspend fun startClimatisation(climatisationDuration: TimeMeasurement, spin: String?) = awaitResult { callback ->
		remoteHeatingService.startQuickStart(climatisationDuration, spin) { callback(it) }
	}

	/**
	 * Stops the vehicle's climatisation or heating.
	 *
	 * @param spin The SPIN (Service Personal Identification Number) for the vehicle.
	 *
	 * @return The [HeatingAction] identifying the initiated action.
	 */
	suspend fun stopHeating(spin: String?) = awaitResult { callback ->
		remoteHeatingService.stopQuickStart(spin) { callback(it) }
	}

	/**
	 * Sets the departure timers of the vehicle.
	 *
	 * @param timers The timers to set.
	 * @param heaterMode The heater mode to use for the timers.
	 * @param spin The SPIN (Service Personal Identification Number) for the vehicle.
	 *
	 * @return The [HeatingAction] identifying the initiated action.
	 */
	suspend fun setTimers(timers: Map<TimerId, DepartureTimer>, heaterMode: HeaterMode, spin: String?) = awaitResult { callback ->
		remoteHeatingService.startDepartureTimers(timers, heaterMode, spin) { callback(it) }
	}
}
