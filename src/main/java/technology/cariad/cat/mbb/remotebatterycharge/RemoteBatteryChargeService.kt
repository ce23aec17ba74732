/*
 * Exposes remote battery charging for one vehicle: a report fetched by a report request, plus
 * start and stop actions sent as pending-action requests whose progress the inherited coordinator
 * tracks. Action state reaches the coordinator in two ways. The first is polling through
 * reloadPendingActionStatus. The second is push notifications, which the inner listener matches to
 * a pending action by its action Id and fulfils once the state is final. The listener is
 * subscribed in init, so pushes can arrive before any action is started. Serialization stores the
 * base class's report and then the pending actions, and deserialize restores them in that same
 * order.
 */
package technology.cariad.cat.mbb.remotebatterycharge

import technology.cariad.cat.mbb.sendOptionalReportRequest
import org.json.JSONObject
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.ServiceWithReport
import technology.cariad.cat.mbb.ServiceWithReportAndPendingAction
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.isOperationPermitted
import technology.cariad.cat.mbb.observePushNotifications
import technology.cariad.cat.mbb.sendRequestSuspend
import technology.cariad.cat.mbb.sendRequestWithResult
import technology.cariad.cat.mbb.subscribePushNotifications
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinatorRefreshResult
import technology.cariad.cat.mbb.pendingaction.performPendingActionRequest
import technology.cariad.cat.mbb.pendingaction.pendingActionFinishedStatus
import technology.cariad.cat.mbb.push.MBBPushNotification
import technology.cariad.cat.mbb.push.MbbVehiclePushNotificationReceivedListener
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.worker.WorkerHandler

/**
 * Built only inside the module; reportResult is an already loaded report, or null when there is
 * none, and is handed to the base class together with ServiceId.batteryCharge.
 */
class RemoteBatteryChargeService internal constructor(
    vehicle: Vehicle,
    reportResult: LoadableResult<RemoteBatteryChargeReport>?
) : ServiceWithReportAndPendingAction<RemoteBatteryChargeReport, RemoteBatteryChargeAction>(
    ServiceId.batteryCharge, vehicle, reportResult
) {

    /**
     * Declared above the init block on purpose, because Kotlin runs initializers in declaration
     * order and init needs this listener to be set; the same instance is passed again in shutdown.
     */
    private val pushNotificationListener = PushNotificationListener()

    companion object {

        // Rebuilds a service from JSON written by serialize: the report is decoded first and
        // passed to the constructor, then the pending actions are loaded into that instance's
        // coordinator.
        fun deserialize(vehicle: Vehicle, serialized: JSONObject?): RemoteBatteryChargeService {
            val res = RemoteBatteryChargeService(
                vehicle,
                ServiceWithReport.restoreReport(serialized, RemoteBatteryChargeReport)
            )
            res.coordinator.deserializeAndStartPendingActions(serialized, RemoteBatteryChargeAction)
            return res
        }
    }

    init {
        subscribePushNotifications(pushNotificationListener)
    }

    /**
     * Returns `true` in case either the `startWithoutPreferredChargerSettings` or the `start` operation is permitted,
     * `false` otherwise.
     */
    public val canStart: Boolean
        get() =
            isOperationPermitted(operationId = OperationId.P_START_NOSET) ||
                    isOperationPermitted(operationId = OperationId.P_START)

    /**
     * Shared path for start and stop: performPendingActionRequest runs the given operation, and
     * the lambda builds the request from the connector and operation list it supplies, ignoring
     * its third argument; start and stop always pass null settings.
     */
    fun performAction(
        actionType: RemoteBatteryChargeActionType,
        operationId: OperationId,
        settings: ChargerSettings?,
        completionHandler: CompletionHandler?,
        completion: ((Result<RemoteBatteryChargeAction, MBBError>) -> Unit)
    ): Unit =
        performPendingActionRequest(
            operationId,
            completionHandler = completionHandler,
            completion = completion
        ) { mbbConnector, operationList, _ ->
            RemoteBatteryChargeActionRequest(mbbConnector, operationList, actionType, settings)
        }

    /**
     * Polls one pending action. A successful request that returns an action gives Success with
     * that action's state and the action itself. A successful request that returns null gives
     * Vanished. A failed request gives Error carrying the request's error and no action.
     */
    override suspend fun refreshPendingAction(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        pendingAction: RemoteBatteryChargeAction
    ): PendingActionCoordinatorRefreshResult<RemoteBatteryChargeAction> =
        when (val result =
            sendRequestSuspend(RemoteBatteryChargeActionStatusRequest(mbbConnector, operationList, pendingAction))) {
            is Success -> {
                val action = result.result
                val status = action?.pendingStatus
                    ?.let { PendingActionCoordinatorRefreshResult.Status.Success(it) }
                    ?: PendingActionCoordinatorRefreshResult.Status.Vanished
                PendingActionCoordinatorRefreshResult(status, action)
            }
            is Failure ->
                PendingActionCoordinatorRefreshResult(
                    PendingActionCoordinatorRefreshResult.Status.Error(result.error),
                    null
                )
        }

    /**
     * Performs the `startWithoutPreferredChargerSettings` operation if it is permitted, the `start` operation
     * otherwise. No charger settings are passed.
     *
     * @param completionHandler The handler to be used for calling the `completion` handler
     * @param completion The callback for reporting a [Result]
     */
    @Suppress("unused")
    fun start(
        completionHandler: CompletionHandler? = WorkerHandler,
        completion: ((Result<RemoteBatteryChargeAction, MBBError>) -> Unit)
    ) {
        // Prefers pStartNoset; only when it is not permitted does it fall back to pStart, which is
        // not checked here, matching canStart being true when either one is permitted.
        if (isOperationPermitted(operationId = OperationId.P_START_NOSET)) {
            performAction(
                RemoteBatteryChargeActionType.START,
                OperationId.P_START_NOSET,
                null,
                completionHandler,
                completion
            )
        } else {
            performAction(
                RemoteBatteryChargeActionType.START,
                OperationId.P_START,
                null,
                completionHandler,
                completion
            )
        }
    }

    /**
     * Performs the `stop` operation.
     *
     * @param completionHandler The handler to use when calling the completion handler
     * @param completion The callback for reporting a [Result]
     */
    @Suppress("unused")
    fun stop(
        completionHandler: CompletionHandler? = WorkerHandler,
        completion: ((Result<RemoteBatteryChargeAction, MBBError>) -> Unit)
    ) {
        performAction(
            RemoteBatteryChargeActionType.STOP,
            OperationId.P_STOP,
            null,
            completionHandler,
            completion
        )
    }

    /**
     * The report is read under gData2, while pending actions are polled under gActionStatus.
     */
    override val operationId: OperationId get() = OperationId.G_DATA_ALT

    override val pendingActionOperationId: OperationId  get() = OperationId.ACTION_REQUEST_STATUS

    /**
     * Sends the report request and passes its result, success or failure, straight to
     * resultHandler.
     */
    override fun fetchReport(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        resultHandler: (Result<RemoteBatteryChargeReport, MBBError>) -> Unit
    ): Unit =
        sendOptionalReportRequest(RemoteBatteryChargeReportRequest(mbbConnector, operationList),
            resultHandler
        )

    /**
     * Pending actions are added to the JSON produced by the base class, which holds the report, so
     * deserialize can read both back from one object.
     */
    override fun serialize(): JSONObject =
        coordinator.serializePendingActions(super.serialize())

    /**
     * The base class shuts down first, then observePushNotifications is called with the same
     * listener instance that init subscribed.
     */
    override fun shutdown() {
        super.shutdown()
        observePushNotifications(pushNotificationListener)
    }

    /**
     * Its serviceId and vin are taken from the enclosing service, so it is tied to this service
     * and this vehicle.
     */
    private inner class PushNotificationListener :
        MbbVehiclePushNotificationReceivedListener {

        override val serviceId: ServiceId = this@RemoteBatteryChargeService.serviceId
        override val vin: String = this@RemoteBatteryChargeService.vehicle.vin

        /**
         * Works in two independent steps. First, if the push carries a state, it tries to finish
         * the matching pending action. Second, it reloads the report whenever requiresReportReload
         * is set. A push of any other type is logged and skips both steps.
         */
        override suspend fun onPushNotification(pushNotification: MBBPushNotification<*>) {
            if (pushNotification !is RemoteBatteryChargePushNotification) {
                Logger.info("mbbconnector") { wrongNotificationMessage(pushNotification) }
                return
            }
            val state = pushNotification.state
            if (state != null) {
                val actionId = pushNotification.actionId
                if (actionId == null) {
                    Logger.info("mbbconnector") { noActionIdMessage(pushNotification) }
                } else {
                    // The action Id is the only link between a push and an action this service
                    // started; an Id with no pending action is logged and ignored.
                    val pendingAction = coordinator.findPendingActionById(actionId)
                    if (pendingAction == null) {
                        Logger.info("mbbconnector") { noPendingActionMessage(pushNotification) }
                    } else {
                        // The stored action is copied with the pushed state and failure reason, so
                        // pendingActionFinishedStatus judges the new state rather than the stored one.
                        val action =
                            pendingAction.copy(
                                state = state,
                                failureReason = pushNotification.failureReason,
                            )
                        val pendingActionFinishedState = action.pendingActionFinishedStatus
                        // A null finished status means the pushed state is not final, so the
                        // coordinator is not told and the action stays pending.
                        if (pendingActionFinishedState == null) {
                            Logger.info("mbbconnector") { noPendingActionMessage(pushNotification) }
                        } else {
                            coordinator.fulfill(action, pendingActionFinishedState)
                        }
                    }
                }
            }
            // Runs even when the state step ignored the push; for example, a push with no action
            // Id but with requiresReportReload set still reloads the report.
            if (pushNotification.requiresReportReload) {
                reloadReport()
            }
        }

        private fun wrongNotificationMessage(pushNotification: MBBPushNotification<*>) =
            "onMbbPushNotificationReceived(): Received wrong push notification $pushNotification"

        private fun noPendingActionMessage(pushNotification: RemoteBatteryChargePushNotification) =
            "onMbbPushNotificationReceived(): No pending action found matching the action Id ${pushNotification.actionId} -> Ignore."

        private fun noActionIdMessage(pushNotification: MBBPushNotification<*>) =
            "onMbbPushNotificationReceived(): No valid action Id found in $pushNotification -> Ignore."
    }
}
