/*
 * Manages a vehicle's departure timers and profiles. It loads the timers-and-profiles report and
 * sends changes as pending actions guarded by a secure PIN. It tracks each action's outcome
 * through both push notifications and status polling. A change picks its operation from the heater
 * source of the programmed timers' profiles, checked against the vehicle's operation list by the
 * heater-operation lookups. A push listener is subscribed when the service is built and
 * unsubscribed in shutdown; a matching push can finish a pending action in the coordinator and
 * then reloads the report. Pending actions persist because serialize writes them alongside the
 * report and create reads both back.
 */
package technology.cariad.cat.mbb.remotedeparturetime

import technology.cariad.cat.mbb.deliverFailure

import technology.cariad.cat.mbb.remotepretripclimatisation.HeaterSource
import org.json.JSONObject
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.ServiceWithReport
import technology.cariad.cat.mbb.ServiceWithReportAndPendingAction
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.service
import technology.cariad.cat.mbb.getOperation
import technology.cariad.cat.mbb.sendRequestSuspend
import technology.cariad.cat.mbb.sendRequestWithResult
import technology.cariad.cat.mbb.subscribePushNotifications
import technology.cariad.cat.mbb.observePushNotifications
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.exceptions.contextWithVehicleIdentifier
import technology.cariad.cat.mbb.exceptions.withOperationId
import technology.cariad.cat.mbb.exceptions.withServiceId
import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinatorRefreshResult
import technology.cariad.cat.mbb.pendingaction.performPendingActionRequestWithSecurePin
import technology.cariad.cat.mbb.pendingaction.pendingActionFinishedStatus
import technology.cariad.cat.mbb.push.MBBPushNotification
import technology.cariad.cat.mbb.push.MbbVehiclePushNotificationReceivedListener
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ParameterId
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.ofReason
import technology.cariad.cat.utility.error.withVin
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.result.convert
import technology.cariad.cat.utility.worker.WorkerHandler

/**
 * Service for the profiles-and-timer service id, with TimersAndProfilesReport as its report and
 * RemoteDepartureTimeAction as its pending action; reportResult seeds a previously stored report,
 * or none when null.
 */
class RemoteDepartureTimeService(vehicle: Vehicle, reportResult: LoadableResult<TimersAndProfilesReport>?) :
    ServiceWithReportAndPendingAction<TimersAndProfilesReport, RemoteDepartureTimeAction>(
        serviceId = ServiceId.timerProgramming,
        vehicle = vehicle,
        reportResult = reportResult
    ) {

    /**
     * Builds the report request with the vehicle's current UTC-date-format flag, so parsed timer
     * dates follow the format the vehicle declares, and hands the request's result to
     * resultHandler unchanged, failures included.
     */
    override fun fetchReport(
        mbbConnector: MBBConnector,
        operationList: OperationList, resultHandler: (Result<TimersAndProfilesReport, MBBError>) -> Unit
    ) {
        val request =
            TimerAndProfilesRequest(
                mbbConnector = mbbConnector,
                operationList = operationList,
                supportsUTCDateFormat = supportsUtcDateFormat()
            )

        // A 204 reply parses to null; the report Loadable takes that as "no report" (ResourceGone).
        sendRequestWithResult(request) { result ->
            resultHandler(
                when (result) {
                    is Success -> result.result?.let { Success(it) }
                        ?: Failure(MBBError.ResourceGone(ContextualizedErrorContext.ofReason("No timers and profiles report.")))
                    is Failure -> Failure(result.error)
                }
            )
        }
    }

    /**
     * Read operation for the report, the same operation TimerAndProfilesRequest declares as its
     * opId.
     */
    override val operationId: OperationId
        get() = OperationId.G_SETTINGS
    override val priority = 2

    /**
     * Operation used when polling the status of a pending action in reloadPendingActionStatus.
     */
    override val pendingActionOperationId: OperationId
        get() = OperationId.ACTION_REQUEST_STATUS

    /**
     * Receives pushes for this service and vehicle; serviceId and vin are taken from the enclosing
     * service, so the subscription is keyed to this service's own vehicle.
     */
    inner class PushNotificationListener : MbbVehiclePushNotificationReceivedListener {
        override val serviceId: ServiceId = this@RemoteDepartureTimeService.serviceId
        override val vin: String = this@RemoteDepartureTimeService.vehicle.vin

        override suspend fun onPushNotification(pushNotification: MBBPushNotification<*>) {
            // Any other notification type is logged and dropped, without touching pending actions
            // or reloading the report.
            if (pushNotification !is RemoteDepartureTimePushNotification) {
                Logger.debug("mbbconnector") { describeWrongNotification(pushNotification) }
                return
            }

            // Only a notification carrying both a state and an action id can finish a pending
            // action; a missing state skips this block without a log, a missing action id is
            // logged. The matching action is copied with the pushed state and failure reason, and
            // fulfilled only when pendingActionFinishedStatus yields a status; a null status leaves it
            // pending and is logged.
            pushNotification.state?.let { newStatus ->
                pushNotification.actionId?.let { actionId ->
                    val pendingAction =
                        coordinator.findPendingActionById(actionId)
                            ?.copy(state = newStatus, failureReason = pushNotification.failureReason)

                    if (pendingAction != null) {
                        val finishedStatus = pendingAction.pendingActionFinishedStatus

                        if (finishedStatus != null) {
                            coordinator.fulfill(pendingAction, finishedStatus)
                        } else {
                            Logger.debug("mbbconnector") { describeMissingPendingAction(pushNotification) }
                        }
                    } else {
                        Logger.debug("mbbconnector") { describeMissingPendingAction(pushNotification) }
                    }
                } ?: run {
                    Logger.debug("mbbconnector") { describeMissingActionId(pushNotification) }
                }
            }

            // The reload does not depend on the block above, so a valid push refreshes the report
            // even when no pending action matched or none was fulfilled.
            if (pushNotification.isValid()) {
                reloadReport()
            }
        }

        private fun describeWrongNotification(notification: MBBPushNotification<*>) =
            "onMbbPushNotificationReceived(): Received wrong push notification $notification"

        private fun describeMissingActionId(notification: MBBPushNotification<*>) =
            "onMbbPushNotificationReceived(): No valid action Id found in $notification -> Ignore."

        /**
         * The cast holds because this helper is only called after the type check in
         * onMbbPushNotificationReceived.
         */
        private fun describeMissingPendingAction(notification: MBBPushNotification<*>) =
            "onMbbPushNotificationReceived(): No pending action found matching the action Id ${(notification as RemoteDepartureTimePushNotification).actionId} -> Ignore."
    }

    /**
     * Pending actions are added to the JSON produced by super, the same object create later reads
     * both the report and the actions from.
     */
    override fun serialize(): JSONObject = coordinator.serializePendingActions(super.serialize())

    /**
     * Polls one pending action's status. A successful response containing an action yields Success
     * with that action's pending status; a successful response with no action is reported as
     * Vanished; a failure yields Error with the request's error and no action.
     */
    override suspend fun refreshPendingAction(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        pendingAction: RemoteDepartureTimeAction
    ): PendingActionCoordinatorRefreshResult<RemoteDepartureTimeAction> {
        val request =
            RemoteDepartureTimeActionStatusRequest(
                mbbConnector,
                operationList,
                pendingAction
            )
        val result = sendRequestSuspend(request)
        val status: PendingActionCoordinatorRefreshResult.Status
        val pendingActionFromResult: RemoteDepartureTimeAction?

        when (result) {
            is Success -> {
                pendingActionFromResult = result.result
                status = if (pendingActionFromResult != null) {
                    pendingActionFromResult.pendingStatus?.let { PendingActionCoordinatorRefreshResult.Status.Success(it) } ?: PendingActionCoordinatorRefreshResult.Status.Vanished
                } else {
                    PendingActionCoordinatorRefreshResult.Status.Vanished
                }
            }

            is Failure -> {
                status = PendingActionCoordinatorRefreshResult.Status.Error(result.error)
                pendingActionFromResult = null
            }
        }

        return PendingActionCoordinatorRefreshResult(status, pendingActionFromResult)
    }

    /**
     * Sends new profiles, timers and basic settings as one pending action. The operation is
     * resolved before any request: a lookup failure is posted through completionHandler and
     * nothing is sent. Otherwise the request runs under performPendingActionRequestWithSecurePin,
     * whose builder lambda receives the connector, operation list and PIN for the ActionRequest;
     * completion receives a future for the resulting action.
     */
    fun setProfiles(
        profiles: Map<TimerProfileId, TimerProfile>,
        timers: Map<TimerId, Timer>,
        timerBasicSettings: TimerBasicSettings?,
        securePIN: String?,
        completionHandler: CompletionHandler? = WorkerHandler,
        completion: (Result<RemoteDepartureTimeAction, MBBError>) -> Unit
    ) {
        // Falls back to the electric settings operation unless a programmed timer needs another one.
        var operationId = OperationId.P_SETTINGS_EL

        when (val result = findOperationForTimers(profiles, timers)) {
            is Success -> {
                // A null operation, as when no programmed timer's profile has a heater source,
                // keeps the electric default.
                result.result?.id?.let { operationId = it }
            }

            is Failure -> {
                deliverFailure(result.error, completionHandler, completion)
                return
            }
        }

        this.performPendingActionRequestWithSecurePin(
            operationId = operationId,
            securePIN = securePIN,
            completionHandler = completionHandler,
            completion = completion
        ) { mbbConnector, operationList, pin ->
            val actionProfiles = RemoteDepartureTimeActionType.SetTimersAndProfiles(
                timers = timers, profiles = profiles, timerBasicSettings = timerBasicSettings
            )

            // The operationId chosen above is passed both to the secure-PIN flow and to the
            // request, so the two always agree.
            ActionRequest(
                mbbConnector = mbbConnector,
                operationList = operationList,
                actionType = actionProfiles,
                actionOperationId = operationId,
                supportsUTCDateFormat = supportsUtcDateFormat(),
                securityToken = pin
            )
        }
    }

    /**
     * Picks the operation that programmed timers need from their profiles' heater sources. Timers
     * not PROGRAMMED and profiles without a heater source are skipped, and an empty map gives
     * Success(null). The first programmed timer whose profile climatises and whose operation is
     * available wins at once; otherwise the last looked-up operation is returned. Example: timer A
     * has an auxiliary, non-climatising profile, timer B an electric climatising one whose
     * operation is available; A sets the auxiliary operation, then B returns the electric one.
     */
    fun findOperationForTimers(
        profiles: Map<TimerProfileId, TimerProfile>,
        timers: Map<TimerId, Timer>
    ): Result<OperationList.Service.Operation?, MBBError> {
        var operation: OperationList.Service.Operation? = null

        // The returns inside these lambdas leave findOperationForTimers itself, because forEach
        // and let are inline.
        timers.keys.forEach { timerId ->
            timers[timerId]?.let { timer ->
                val profileId = timer.profileId

                if (Timer.ProgrammedStatus.PROGRAMMED == timer.status) {
                    val profile = profiles.entries.firstOrNull { it.key.value.toString() == profileId }?.value
                    if (profile == null) {
                        // A programmed timer without its profile fails the whole lookup, and any
                        // timers after it are not checked.
                        return Failure(
                            MBBError.InvalidParameters(
                                ContextualizedErrorContext.ofReason("No profile for timer with id: $profileId.")
                            )
                        )
                    }
                    val heaterSource = profile.heaterSource
                    if (heaterSource != null) {
                        when (val result = getHeaterOperation(heaterSource)) {
                            is Success -> {
                                val op = result.result
                                operation = op
                                if (profile.isOperationClimatisation && op.isAvailable) {
                                    return Success(op)
                                }
                            }

                            is Failure -> {
                                // A permission or unsupported-source failure from the heater
                                // lookup ends the search with that same error.
                                return result.convert()
                            }
                        }
                    }
                }
            }
        }
        return Success(operation)
    }

    /**
     * The operation's availability is the answer; a source with no granted operation, or an
     * unsupported source, yields the lookup's failure rather than false.
     */
    fun isHeaterSourceAllowed(heaterSource: HeaterSource): Result<Boolean, MBBError> {
        return when (val operationResult = getHeaterOperation(heaterSource)) {
            is Success -> Success(operationResult.result.isAvailable)

            is Failure -> operationResult.convert()
        }
    }

    /**
     * Maps a heater source to the granted settings operation used to program it: auxiliary and
     * automatic both map to pSettingsAu, electric to pSettingsEl. A missing granted operation
     * fails with InsufficientPermissions carrying VIN, operation id and service id; any other
     * source fails with InvalidParameters.
     */
    fun getHeaterOperation(heaterSource: HeaterSource): Result<OperationList.Service.Operation, MBBError> {
        return when (heaterSource) {
            HeaterSource.AUXILIARY, HeaterSource.AUTOMATIC -> {
                val operation =
                    this.getOperation(operationId = OperationId.P_SETTINGS_AU, onlyIfGranted = true)

                if (operation == null) {
                    Failure(
                        MBBError.InsufficientPermissions(
                            ContextualizedErrorContext.contextWithVehicleIdentifier(vehicle.vin)
                                .withVin(vehicle.vin)
                                .withOperationId(OperationId.P_SETTINGS_AU)
                                .withServiceId(serviceId)
                        )
                    )
                } else {
                    Success(operation)
                }
            }

            HeaterSource.ELECTRIC -> {
                val operation =
                    this.getOperation(operationId = OperationId.P_SETTINGS_EL, onlyIfGranted = true)

                if (operation == null) {
                    Failure(
                        MBBError.InsufficientPermissions(
                            ContextualizedErrorContext.contextWithVehicleIdentifier(vehicle.vin)
                                .withVin(vehicle.vin)
                                .withOperationId(OperationId.P_SETTINGS_EL)
                                .withServiceId(serviceId)
                        )
                    )
                } else {
                    Success(operation)
                }
            }

            else -> Failure(
                MBBError.InvalidParameters(
                    ContextualizedErrorContext.ofReason("Heater source $heaterSource not supported.")
                )
            )
        }
    }

    /**
     * Same kind of mapping for stopping, except that automatic goes with electric to pSettingsEl,
     * and getOperation is called without the isGranted argument that getHeaterOperation passes.
     */
    fun getHeaterStopOperation(heaterSource: HeaterSource): Result<OperationList.Service.Operation, MBBError> {
        return when (heaterSource) {
            HeaterSource.AUXILIARY -> {
                val operation =
                    this.getOperation(operationId = OperationId.P_SETTINGS_AU)

                if (operation == null) {
                    Failure(
                        MBBError.InsufficientPermissions(
                            ContextualizedErrorContext.contextWithVehicleIdentifier(vehicle.vin)
                                .withVin(vehicle.vin)
                                .withOperationId(OperationId.P_SETTINGS_AU)
                                .withServiceId(serviceId)
                        )
                    )
                } else {
                    Success(operation)
                }
            }

            HeaterSource.AUTOMATIC, HeaterSource.ELECTRIC -> {
                val operation =
                    this.getOperation(operationId = OperationId.P_SETTINGS_EL)

                if (operation == null) {
                    Failure(
                        MBBError.InsufficientPermissions(
                            ContextualizedErrorContext.contextWithVehicleIdentifier(vehicle.vin)
                                .withVin(vehicle.vin)
                                .withOperationId(OperationId.P_SETTINGS_EL)
                                .withServiceId(serviceId)
                        )
                    )
                } else {
                    Success(operation)
                }
            }

            else -> Failure(
                MBBError.InvalidParameters(
                    ContextualizedErrorContext.ofReason("Heater source $heaterSource not supported.")
                )
            )
        }
    }

    /**
     * Unsubscribes the same listener instance that init registered, after the base shutdown has
     * run.
     */
    override fun shutdown() {
        super.shutdown()

        observePushNotifications(pushListener)
    }

    /**
     * True when the service's timerTransformationUTC parameter equals "1", false for any other
     * value, and true when the service, the parameter or its value is absent.
     */
    fun supportsUtcDateFormat(): Boolean {
        return service?.findParameter(ParameterId.timerTransformationUTC)?.value?.equals(
            "1"
        )
            ?: true
    }

    companion object {
        /**
         * Rebuilds a service from stored JSON: the constructor deserializes the report, then
         * pending actions from the same object are restored into the coordinator, mirroring
         * serialize. A null serialized value is passed as is to both deserializers.
         */
        fun create(
            vehicle: Vehicle,
            serialized: JSONObject?
        ): RemoteDepartureTimeService {
            val service = RemoteDepartureTimeService(
                vehicle = vehicle,
                reportResult = ServiceWithReport.restoreReport(serialized, TimersAndProfilesReport.Deserializer)
            )

            service.coordinator.deserializeAndStartPendingActions(
                json = serialized,
                actionDeserializer = RemoteDepartureTimeAction
            )
            return service
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in source order, so this listener is
     * assigned before the init block below subscribes it; moving init above this line would
     * subscribe a null.
     */
    val pushListener = PushNotificationListener()

    init {
        subscribePushNotifications(pushListener)
    }
}
