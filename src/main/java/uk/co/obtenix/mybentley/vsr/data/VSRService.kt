/*
 * Keeps one vehicle's status report service: it stores the last instrument cluster report and two
 * dates, asks the vehicle for a current report when a user or a schedule triggers it, and picks up
 * the result through a pending action. A request goes out through requestCurrentStatusReport. When
 * its pending action reaches FINISHED, resolveStatus picks up the report and stores it, and every
 * stored field is saved through persist(). The refresh tree runs the stored-report refresh and the
 * scheduled get-current check in parallel. The init block registers the service with the
 * coordinator, so it must run after the coordinator field is set, and has the status widgets redrawn
 * whenever the report changes.
 */
package uk.co.obtenix.mybentley.vsr.data

import de.ixmevex.bindables.mutableBindableOf
import de.ixmevex.bindables.observe
import de.ixmevex.bindables.valueBindableOf
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.withContext
import org.json.JSONObject
import technology.cariad.cat.logger.L
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.pendingaction.PendingStatus
import technology.cariad.cat.mbb.pendingaction.addActionObserver
import technology.cariad.cat.mbb.rolesandrights.ParameterId
import technology.cariad.cat.mbb.status.InstrumentClusterReport
import technology.cariad.cat.mbb.status.VehicleStatusReportAction
import technology.cariad.cat.mbb.vin
import technology.cariad.cat.utility.completion.awaitCallback
import technology.cariad.cat.utility.extensions.optInstant
import technology.cariad.cat.utility.extensions.optObjectInstantiated
import technology.cariad.cat.utility.extensions.putInstantOmitNull
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.extensions.toOffsetDateTime
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.result.getErrorOrNull
import uk.co.obtenix.mybentley.common.service.data.PendingActionStatus
import uk.co.obtenix.mybentley.common.service.mbb.data.SinglePendingActionService
import uk.co.obtenix.mybentley.common.service.mbb.data.VehicleReportRefreshableRolesAndRightsService
import uk.co.obtenix.mybentley.errorhandling.PendingActionError
import uk.co.obtenix.mybentley.errorhandling.technicalDescription
import uk.co.obtenix.mybentley.util.kotlin.asyncWithResultHandler
import uk.co.obtenix.mybentley.util.loadables.AffectedVehicle
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshable
import uk.co.obtenix.mybentley.util.loadables.RefreshResult
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.RefreshableWithDate
import uk.co.obtenix.mybentley.util.loadables.StalenessTimeout
import uk.co.obtenix.mybentley.util.refresh.RefreshTask
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.compoundNode
import uk.co.obtenix.mybentley.util.refresh.createDatedRefreshNode
import uk.co.obtenix.mybentley.util.refresh.createMbbServiceNode
import uk.co.obtenix.mybentley.vehicle.getServiceParameterBoolean
import uk.co.obtenix.mybentley.vehicle.vsrAutomatic
import uk.co.obtenix.mybentley.vehicle.vsrReport
import uk.co.obtenix.mybentley.vehicle.vsrRequest
import uk.co.obtenix.mybentley.vehicle.vsrSchedule
import uk.co.obtenix.mybentley.widgets.vsr.ui.VSRWidgetManager
import uk.co.obtenix.mybentley.common.service.data.PendingAction
import uk.co.obtenix.mybentley.common.service.mbb.data.MBBPendingAction
import de.ixmevex.bindables.MutableBindable

/**
 * mbbService is the vehicle's vehicleStatusReportService, handed to the superclass; the three
 * stored values come either straight in or from the JSON constructor below.
 */
class VSRService(val mbbVehicle: Vehicle, instrumentClusterReport: InstrumentClusterReport?, lastCurrentReportDate: java.time.Instant?, scheduledCurrentReportDate: java.time.Instant?, val vehicle: uk.co.obtenix.mybentley.vehicle.Vehicle) : VehicleReportRefreshableRolesAndRightsService<technology.cariad.cat.mbb.status.VehicleStatusReportService, technology.cariad.cat.mbb.status.StatusReport>(mbbVehicle.vehicleStatusReportService), SinglePendingActionService<VehicleStatusReportAction>, technology.cariad.cat.utility.json.JSONSerializable {
	/**
	 * Reads the same keys that serialize writes, so a saved service can be restored; a null
	 * jsonObject gives a report and both dates of null.
	 */
	constructor(
		mbbVehicle: Vehicle,
		jsonObject: JSONObject?,
		vehicle: uk.co.obtenix.mybentley.vehicle.Vehicle): this(
			mbbVehicle,
			jsonObject?.optObjectInstantiated(InstrumentClusterReport, "instrument_cluster_report"),
			jsonObject?.optInstant("last_current_report_date"),
			jsonObject?.optInstant("scheduled_current_report_date"),
			vehicle)
				
	/**
	 * Only User and Scheduled exist; requestCurrentStatusReport passes true to
	 * requestCurrentReport for User and false for Scheduled.
	 */
	sealed class GetCurrentTrigger private constructor() {
		data object User : GetCurrentTrigger()
		data object Scheduled : GetCurrentTrigger()
	}

	companion object {}

	private val key = "vsr"
	override val serviceId: String
		get() { return key;}
		
	val actionVehicle = vehicle

	/**
	 * Stored state is saved through the Bentley vehicle passed in, not through the MBB vehicle.
	 */
	override val persistenceDelegate: uk.co.obtenix.mybentley.vehicle.Vehicle
		get() { return actionVehicle;}

	/** Date of last get current status report, be it scheduled or manually requested. */
	var lastCurrentReportDate: java.time.Instant? = lastCurrentReportDate
		set(value) {
			// The field is assigned before persist() so that serialize sees the new value; each
			// assignment persists once, including an assignment of null.
			field = value
			persist()
		}

	var scheduledCurrentReportDate: java.time.Instant? = scheduledCurrentReportDate
		set(value) {
			field = value
			persist()
		}
	var instrumentClusterReport: InstrumentClusterReport? = instrumentClusterReport
		set(value) {
			field = value
			persist()
		}
	/**
	 * True only while the requestCurrentReport callback is being awaited in
	 * requestCurrentStatusReport.
	 */
	val requestInProgress = mutableBindableOf(false)

	/**
	 * Read live from the vehicle's remaining action count, so it can be null; here it only appears
	 * in a log message.
	 */
	val automaticRequestQuota: Int?
		get() {
			return mbbService.vehicle.remainingActionsCount.count
		}

	/**
	 * Recomputed from the report loadable; it is null while there is no stored report or it has
	 * no statusDate.
	 */
	val reportDateBindable = valueBindableOf(reportLoadable) { (reportLoadable.value as? technology.cariad.cat.mbb.status.StatusReport)?.statusDate?.toOffsetDateTime() }

	val pendingActionCoordinator = mbbService.coordinator

	/**
	 * replay = 1 gives a new collector the last status that was emitted.
	 */
	val statusFlow = MutableSharedFlow<PendingAction<VehicleStatusReportAction>>(
		replay = 1
	)

	override val actionsBindable: MutableBindable<List<PendingAction<VehicleStatusReportAction>>> = mutableBindableOf(emptyList())

	override val isRefreshAllowed get() = mbbService.canLoadReport()
	/**
	 * Pickup is needed as well, because a finished request only yields data once resolveStatus
	 * calls requestPickup.
	 */
	val canRequestCurrentReport: Boolean get() {
		val vsrMbb = mbbService
		return vsrMbb.isCurrentReportAllowed() && vsrMbb.isPickupAllowed()
	}
	override fun onActionChanged(action: MBBPendingAction, status: PendingStatus, error: MBBError?) {
		super<SinglePendingActionService>.onActionChanged(action, status, error)
	}

	/**
	 * On FINISHED, the pickup is started first and the vehicle refresh runs while it is still
	 * pending, so the two overlap. A Success stores its result, even a null one, which replaces
	 * the stored report. Every other status goes to the SinglePendingActionService handling.
	 */
	override suspend fun resolveStatus(action: MBBPendingAction, status: PendingStatus, statusUpdateError: MBBError?): PendingActionStatus {
		when (status) {
			PendingStatus.FINISHED  -> {
				val result = asyncWithResultHandler<InstrumentClusterReport?, MBBError> { completion ->
					mbbService.requestPickup(action.id, completion = completion)
				}

				vehicle.refreshAfterVehicleWokeUp()
				return when (val awaitedResult = result.await()) {
					is Success -> {
						instrumentClusterReport = awaitedResult.result
						PendingActionStatus.FinishedSuccessfully()
					}
					is technology.cariad.cat.utility.result.Failure -> PendingActionStatus.Failed(PendingActionError.VSR.PickupFailed(awaitedResult.error))
				}
			}
			else -> return super<SinglePendingActionService>.resolveStatus(action, status, statusUpdateError)
		}
	}

	/**
	 * The scheduled date is cleared and persisted before anything else, so it is not retried even
	 * when the vehicle cannot do it or the request fails.
	 */
	suspend fun performScheduledRequest(): ScheduledGetCurrentReportResult {
		scheduledCurrentReportDate = null

		return if (!canRequestCurrentReport) {
			L.logDebug { "performScheduledRequest(): Skipping scheduling of get current report - vehicle for VIN='${mbbService.vin}' does not support it" }
			ScheduledGetCurrentReportResult.NotSupportedByVehicle
		} else {
			val error = requestCurrentStatusReport(GetCurrentTrigger.Scheduled)

			if (error == null) {
				ScheduledGetCurrentReportResult.Success
			} else {
				ScheduledGetCurrentReportResult.Failure(error)
			}
		}
	}

	/**
	 * With no date set the result is NoUpdateScheduled. A date of 10:00 checked at 09:59, or at
	 * exactly 10:00, gives ScheduledUpdateTimeNotReached because of the >= test. Checked at 10:01,
	 * the scheduled request runs.
	 */
	suspend fun performScheduledRequestIfNeeded(): ScheduledGetCurrentReportResult {
		val scheduledCurrentReportDate = scheduledCurrentReportDate
			?: return ScheduledGetCurrentReportResult.NoUpdateScheduled

		return if (scheduledCurrentReportDate >= Instant.now()) {
			ScheduledGetCurrentReportResult.ScheduledUpdateTimeNotReached(scheduledCurrentReportDate)
		} else {
			performScheduledRequest()
		}
	}

	/**
	 * Runs on the IO dispatcher and returns the request error, or null on success.
	 */
	suspend fun requestCurrentStatusReport(trigger: GetCurrentTrigger): MBBError? =
		withContext(Dispatchers.IO) {
			L.logWarn { "requestCurrentStatusReport(): Requesting current status report for VIN='${mbbService.vin}': trigger $trigger" }
			if (trigger is GetCurrentTrigger.User || trigger is GetCurrentTrigger.Scheduled) {
				requestInProgress.value = true
				// Suspends until the service calls its completion; the error it reports becomes
				// the return value.
				val lastCurrentStatusReportError = awaitCallback<MBBError> { callback -> mbbService.requestCurrentReport(trigger is GetCurrentTrigger.User, completion = { callback(it.getErrorOrNull()) }) }
				requestInProgress.value = false

				// Stamped after every attempt, whether or not it failed, so getLastUpdated
				// reflects attempts and not only successes.
				lastCurrentReportDate = Instant.now()

				if (lastCurrentStatusReportError != null) {
					L.logWarn { "requestCurrentStatusReport(): Failed to request current report for VIN='${mbbService.vin}' due to: ${lastCurrentStatusReportError.technicalDescription()}" }
				} else {
					L.logDebug { "requestCurrentStatusReport(): Successfully requested get current status report for VIN='${mbbService.vin}'" }
				}

				lastCurrentStatusReportError
			} else {
				L.logDebug { "requestCurrentStatusReport(): Skipping request current report for VIN='${mbbService.vin}' since quota for automatic requests is reached - current quota='$automaticRequestQuota'" }
				null
			}
		}

	/**
	 * A refresh of this refreshable only sends a request when a scheduled date has passed;
	 * otherwise it maps the no-op result to a RefreshResult.
	 */
	val currentReportRefreshable: RefreshableWithDate = object : RefreshableWithDate {
		override suspend fun refresh2(refreshTrigger: RefreshTrigger): RefreshResult {
			return performScheduledRequestIfNeeded().toRefreshResult()
		}

		// Refers to the service property, i.e. the date of the latest get current report attempt.
		override val lastUpdated: Instant?
			get() = this@VSRService.lastCurrentReportDate
	}


	/**
	 * Two children run in parallel. The stored report goes stale after five minutes and marks this
	 * VIN as refreshing. The scheduled check has no staleness timeout and marks no vehicle as
	 * refreshing.
	 */
	val refreshTree = compoundNode(
		"VSR Service",
		CompoundRefreshable.ExecutionPolicy.PARALLEL,
		createMbbServiceNode(
			debugDescription = "VSR Stored Report",
			mbbService = mbbService,
			stalenessTimeout = StalenessTimeout.FIVE_MINUTES,
			refreshTask = RefreshTask.VehicleStatusReport(AffectedVehicle.Vin(mbbVehicle.vin)),
			affectedVehicle = AffectedVehicle.Vin(mbbVehicle.vin),
		),
		createDatedRefreshNode(
			debugDescription = "VSR Scheduled Get Current Report",
			refreshable = currentReportRefreshable,
			stalenessTimeout = StalenessTimeout.NONE,
			refreshTask = RefreshTask.VehicleStatusCurrentReport(AffectedVehicle.Vin(mbbVehicle.vin)),
			affectedVehicle = AffectedVehicle.None
		)
	)

	/**
	 * Registration has to come after pendingActionCoordinator is initialised, because
	 * coordinator reads that property; placed higher, it would pass an uninitialised value.
	 */
	init {
		coordinator.addActionObserver(true, observer = this)
		// The status widgets show this report (lock state, range, level, date).
		reportLoadable.observe { VSRWidgetManager.refreshWidgets() }
	}

	/**
	 * Each capability reads one service parameter, passing true as the second argument of
	 * getServiceParameterBoolean.
	 */
	fun hasReportCapability() = mbbService.getServiceParameterBoolean(ParameterId.vsrReport, true)
	fun hasRequestCapability() = mbbService.getServiceParameterBoolean(ParameterId.vsrRequest, true)
	/**
	 * Unlike canRequestCurrentReport, this does not need pickup permission, but it does need the
	 * service to be enabled.
	 */
	val canScheduleRequest get() = mbbService.isCurrentReportAllowed() && isEnabled

	fun hasScheduleCapability() = mbbService.getServiceParameterBoolean(ParameterId.vsrSchedule, true)
	/**
	 * Automatic capability requires the schedule capability as well as its own parameter.
	 */
	fun hasAutomaticCapabilities() = hasScheduleCapability() && mbbService.getServiceParameterBoolean(ParameterId.vsrAutomatic, true)
	/**
	 * Null fields are left out, and the constructor then reads them back as null.
	 */
	override fun serialize() = JSONObject()
			.putSerializableOmitNull(instrumentClusterReport, "instrument_cluster_report")
			.putInstantOmitNull(lastCurrentReportDate, "last_current_report_date")
			.putInstantOmitNull(scheduledCurrentReportDate, "scheduled_current_report_date")

	override val refreshNode: RefreshTreeNode
		get() = refreshTree

	/**
	 * The failure is always wrapped as a VSR action error carrying action.error, whatever the
	 * status.
	 */
	override suspend fun handleFailedAction(action: MBBPendingAction, pendingStatus: PendingStatus): PendingActionError {
		return PendingActionError.VSR.Action((action as VehicleStatusReportAction).error)
	}
	/**
	 * The qualified super calls pick the SinglePendingActionService implementations for members
	 * that the service also inherits from its other supertypes.
	 */
	override suspend fun prepareAction(action: MBBPendingAction, pendingStatus: PendingStatus) = super<SinglePendingActionService>.prepareAction(action, pendingStatus)
	override fun cancelAction(action: MBBPendingAction) = super<SinglePendingActionService>.cancelAction(action)
	override suspend fun updateRunningActions() = super<SinglePendingActionService>.updateRunningActions()
	override fun onNoActions()  = super<SinglePendingActionService>.onNoActions()
	override val events get() = statusFlow
	override val coordinator get() = pendingActionCoordinator
	override fun removeAction(action: MBBPendingAction) = super<SinglePendingActionService>.removeAction(action)

}
