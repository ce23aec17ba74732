/*
 * Manages remote heating for one vehicle: loading the heating report, running quick start, quick
 * stop and departure timers as pending actions, and answering permission checks from the operation
 * list. A push listener registered in init matches incoming notifications to the coordinator's
 * pending actions, fulfils finished ones and reloads the report. shutdown has to unregister that
 * same listener instance. serialize appends the pending actions to the base state, deserialize
 * restores them after construction, and refreshPendingAction fetches a status to update a single
 * pending action.
 */
package technology.cariad.cat.mbb.remoteheating

import technology.cariad.cat.mbb.sendOptionalReportRequest
import org.json.JSONObject
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.ServiceWithReport
import technology.cariad.cat.mbb.ServiceWithReportAndPendingAction
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.exceptions.contextWithVehicleIdentifier
import technology.cariad.cat.mbb.exceptions.withOperationId
import technology.cariad.cat.mbb.exceptions.withServiceId
import technology.cariad.cat.mbb.service
import technology.cariad.cat.mbb.getOperation
import technology.cariad.cat.mbb.getPermissionResult
import technology.cariad.cat.mbb.isOperationPermitted
import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinatorRefreshResult
import technology.cariad.cat.mbb.pendingaction.performPendingActionRequestWithSecurePin
import technology.cariad.cat.mbb.pendingaction.pendingActionFinishedStatus
import technology.cariad.cat.mbb.push.MBBPushNotification
import technology.cariad.cat.mbb.push.MbbVehiclePushNotificationReceivedListener
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ParameterId
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.mbb.sendRequestSuspend
import technology.cariad.cat.mbb.sendRequestWithResult
import technology.cariad.cat.mbb.subscribePushNotifications
import technology.cariad.cat.mbb.observePushNotifications
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.withVin
import technology.cariad.cat.utility.measurement.TimeMeasurement
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.worker.WorkerHandler

class RemoteHeatingService(
    vehicle: Vehicle,
    report: LoadableResult<HeatingReport>?,
) : ServiceWithReportAndPendingAction<HeatingReport, HeatingAction>(
    serviceId = ServiceId.rheating,
    vehicle = vehicle,
    reportResult = report,
) {

    /**
     * Receives push notifications for this service and vehicle and feeds their state into the
     * pending action coordinator.
     */
    private inner class PushNotificationListener : MbbVehiclePushNotificationReceivedListener {

        override val serviceId = this@RemoteHeatingService.serviceId
        override val vin = this@RemoteHeatingService.vehicle.vin

        override suspend fun onPushNotification(pushNotification: MBBPushNotification<*>) {
            // Any other notification type is logged and ignored, with no report reload.
            if (pushNotification !is RemoteHeatingPushNotification) {
                Logger.info("mbbconnector") {
                    "onMbbPushNotificationReceived(): Received wrong push notification $pushNotification"
                }
                return
            }
            val state = pushNotification.payload.state

            // Notifications without a state only trigger the report reload below
            if (state != null) {
                val actionId = pushNotification.actionId
                if (actionId == null) {
                    Logger.info("mbbconnector") {
                        "onMbbPushNotificationReceived(): Received push notification without id $pushNotification"
                    }
                } else {
                    // A match needs the same id and the same action type. The copy takes the
                    // pushed state and timestamp so the finished status is judged from the new
                    // state.
                    val pendingAction = coordinator.findPendingActionById(actionId)
                        ?.takeIf { it.type == pushNotification.type.remoteHeatingPushType }
                        ?.copy(
                            state = state,
                            timestamp = pushNotification.timestamp,
                        )
                    val finishedStatus = pendingAction?.let { it.pendingActionFinishedStatus }

                    // A known action whose new state is not finished also reaches the log branch
                    // and stays pending.
                    if (pendingAction != null && finishedStatus != null) {
                        coordinator.fulfill(pendingAction, finishedStatus)
                    } else {
                        Logger.info("mbbconnector") {
                            "onMbbPushNotificationReceived(): Received push notification with id not matching any pending action $pushNotification"
                        }
                    }
                }
            }

            // The reload runs for any valid notification, whether or not it matched a pending
            // action.
            if (pushNotification.isValid()) {
                reloadReport()
            }
        }
    }

    /**
     * Kept in a field so shutdown can unsubscribe the very instance that init subscribed.
     */
    private val pushNotificationListener = PushNotificationListener()

    /**
     * Subscribing in the constructor also covers services created through deserialize.
     */
    init {
        subscribePushNotifications(pushNotificationListener)
    }

    /**
     * Uses the quick-start operation and is null when the operation list has no such operation.
     */
    val heatingOperation: OperationList.Service.Operation?
        get() = getOperation(
            operationId = OperationId.P_QSACT
        )

    /**
     * The report is loaded under the heatingReport operation, while status refreshes use
     * statusOperationId.
     */
    override val operationId: OperationId
        get() = OperationId.G_STAT

    override fun fetchReport(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        resultHandler: (Result<HeatingReport, MBBError>) -> Unit
    ) {
        // The climatisation flag is read when each report request is built, so a change in the
        // operation list applies to the next load.
        sendOptionalReportRequest(
            request = HeatingReportRequest(
                mbbConnector = mbbConnector,
                operationList = operationList,
                supportsUTCDateFormat = isClimatisationParameterEnabled()
            ),
            resultHandler = resultHandler
        )
    }

    // Without the parameter in the operation list the climatisation is assumed to be enabled
    fun isClimatisationParameterEnabled(): Boolean {
        // A missing service, parameter or value falls through to true; a value of "1" gives true,
        // and any other value, for example "0", gives false.
        service
            ?.findParameter(ParameterId.climatisationParameter)
            ?.value?.let {
                return it == "1"
            }
        return true
    }

    fun isStartAvailable(): Boolean {
        return isOperationPermitted(operationId = OperationId.P_QSACT)
    }

    fun isStopAvailable(): Boolean {
        return isOperationPermitted(operationId = OperationId.P_QSTOPACT)
    }

    override fun serialize(): JSONObject {
        // The pending actions are added on top of the base serialization, which deserialize reads
        // back in the same two steps.
        val baseSerialized = super.serialize()
        val withReportAndPendingAction = coordinator.serializePendingActions(baseSerialized)
        return withReportAndPendingAction
    }

    override fun shutdown() {
        // The base shutdown runs first and the push listener is removed after it.
        super.shutdown()
        observePushNotifications(pushNotificationListener)
    }

    companion object {
        fun deserialize(
            vehicle: Vehicle,
            serialized: JSONObject?
        ): RemoteHeatingService {
            // The report is restored through the constructor, and pending actions are loaded into
            // the coordinator once the instance exists.
            return RemoteHeatingService(
                vehicle,
                ServiceWithReport.restoreReport(serialized, HeatingReport.Deserializer)
            ).apply {
                coordinator.deserializeAndStartPendingActions(
                    json = serialized,
                    actionDeserializer = HeatingAction
                )
            }
        }
    }

    fun isTimerOperationAvailable(): Boolean {
        return isOperationPermitted(operationId = OperationId.P_DTACT)
    }

    fun getTimersOperation(timers: Map<TimerId, DepartureTimer>): OperationList.Service.Operation? {
        // The operation id depends on the timers map, so different timer settings can need
        // different operations.
        return getOperation(operationId = timers.operationId())
    }

    fun startQuickStart(
        climatisationDuration: TimeMeasurement,
        securePIN: String?,
        completionHandler: CompletionHandler? = WorkerHandler,
        completion: (Result<HeatingAction, MBBError>) -> Unit
    ) {
        // The request is built lazily in the lambda, once performPendingAction supplies the
        // connector, operation list and security token; the duration is captured from this call.
        performPendingActionRequestWithSecurePin(
            operationId = OperationId.P_QSACT,
            securePIN = securePIN,
            completionHandler = completionHandler,
            completion = completion,
            createRequest = { mbbConnector, operationList, securityToken ->
                QuickStartRequest(
                    mbbConnector = mbbConnector,
                    operationList = operationList,
                    climatisationDuration = climatisationDuration,
                    securityToken = securityToken
                )
            }
        )
    }

    /**
     * Reports whether quick start is permitted as a Result instead of a Boolean.
     */
    internal fun getStartResult(): Result<Boolean, MBBError> {
        return getPermissionResult(operationId = OperationId.P_QSACT)
    }

    fun stopQuickStart(
        securePIN: String?,
        completionHandler: CompletionHandler? = WorkerHandler,
        completion: (Result<HeatingAction, MBBError>) -> Unit
    ) {
        // Same flow as startQuickStart, but with the quickStop operation and no duration.
        performPendingActionRequestWithSecurePin(
            operationId = OperationId.P_QSTOPACT,
            securePIN = securePIN,
            completionHandler = completionHandler,
            completion = completion,
            createRequest = { mbbConnector, operationList, securityToken ->
                QuickStopRequest(
                    mbbConnector = mbbConnector,
                    operationList = operationList,
                    securityToken = securityToken
                )
            }
        )
    }

    override val pendingActionOperationId: OperationId
        get() = OperationId.G_RQSTAT

    override suspend fun refreshPendingAction(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        pendingAction: HeatingAction
    ): PendingActionCoordinatorRefreshResult<HeatingAction> {
        val statusRequest = StatusRequest(mbbConnector, operationList, pendingAction)
        val result = sendRequestSuspend(statusRequest)
        // A response without a pending status means the action is no longer pending and is
        // reported as Vanished. On success the fetched action is always offered as the
        // replacement, while a failure carries only the error.
        return when (result) {
            is Success ->
                PendingActionCoordinatorRefreshResult(
                    status = result.result.pendingStatus
                        ?.let { PendingActionCoordinatorRefreshResult.Status.Success(it) }
                        ?: PendingActionCoordinatorRefreshResult.Status.Vanished,
                    updatedAction = result.result
                )

            is Failure ->
                PendingActionCoordinatorRefreshResult(
                    status = PendingActionCoordinatorRefreshResult.Status.Error(result.error),
                    updatedAction = null,
                )
        }
    }

    fun startDepartureTimers(
        timers: Map<TimerId, DepartureTimer>,
        heaterMode: HeaterMode,
        securePIN: String?,
        completionHandler: CompletionHandler? = WorkerHandler,
        completion: (Result<HeatingAction, MBBError>) -> Unit
    ) {
        // The operation id is derived once, before the pending action starts.
        // isClimatisationParameterEnabled is only read when the request is created.
        val operationId = timers.operationId()
        performPendingActionRequestWithSecurePin(
            operationId = operationId,
            securePIN = securePIN,
            completionHandler = completionHandler,
            completion = completion,
            createRequest = { mbbConnector, operationList, securityToken ->
                DepartureTimersRequest(
                    mbbConnector = mbbConnector,
                    operationList = operationList,
                    timers = timers,
                    heaterMode = heaterMode,
                    securityToken = securityToken,
                    supportsUTCDateFormat = this.isClimatisationParameterEnabled()
                )
            },
        )
    }

    internal fun getTimersOperationResult(timers: Map<TimerId, DepartureTimer>): Result<*, MBBError> {
        val operation = getOperation(
            operationId = timers.operationId()
        )
        // On success the result carries whether the operation requires the S-PIN (the app reads it
        // as a Boolean, as getStartResult's). Otherwise it fails with InsufficientPermissions, with
        // the vehicle, operation and service as context.
        if (operation != null) {
            return Success(operation.isSecurePinRequired)
        }
        return Failure<Any?, MBBError>(
            MBBError.InsufficientPermissions(
                ContextualizedErrorContext.contextWithVehicleIdentifier(vehicle.vin)
                    .withVin(vehicle.vin)
                    .withOperationId(timers.operationId())
                    .withServiceId(serviceId)
            )
        )
    }
}

/**
 * Returns pDtact as soon as any departure timer in the map is programmed, and pDtdeact otherwise,
 * including for an empty map.
 */
internal fun Map<*, DepartureTimer>.operationId(): OperationId {
    for (timer in this.values) {
        if (timer.isProgrammed) {
            return OperationId.P_DTACT
        }
    }
    return OperationId.P_DTDEACT
}
