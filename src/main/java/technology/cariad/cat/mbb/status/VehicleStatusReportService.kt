/*
 * Represents the status report service of one vehicle. It fetches the stored report, starts
 * current-report requests that are tracked as pending actions, and requests pickups. It finishes
 * those pending actions either by polling their state or through push notifications. The class
 * fills in the base pending-action service with its operation ids, its request objects and the
 * mapping from a polled action state to a coordinator refresh result. A push listener is
 * subscribed at construction and removed in shutdown, so shutdown is what stops notifications
 * reaching an instance that is no longer used. Pending actions are written by serialize and
 * restored by create under the same "vehicleStatus" key.
 */
package technology.cariad.cat.mbb.status

import technology.cariad.cat.mbb.sendOptionalReportRequest
import technology.cariad.cat.mbb.sendOperationWithResult
import technology.cariad.cat.mbb.exceptions.MBBError
import org.json.JSONObject
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.ServiceWithReport
import technology.cariad.cat.mbb.ServiceWithReportAndPendingAction
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.isOperationPermitted
import technology.cariad.cat.mbb.performOperationWithResult
import technology.cariad.cat.mbb.push.MBBPushNotification
import technology.cariad.cat.mbb.push.MbbVehiclePushNotificationReceivedListener
import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinatorRefreshResult
import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinatorRefreshResult.Status
import technology.cariad.cat.mbb.pendingaction.PendingActionFinishedStatus
import technology.cariad.cat.mbb.pendingaction.PendingStatus
import technology.cariad.cat.mbb.pendingaction.performPendingActionRequest
import technology.cariad.cat.mbb.pendingaction.pendingActionFinishedStatus
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.mbb.sendRequestSuspend
import technology.cariad.cat.mbb.sendRequestWithResult
import technology.cariad.cat.mbb.subscribePushNotifications
import technology.cariad.cat.mbb.observePushNotifications
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.observing.result
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.worker.WorkerHandler

class VehicleStatusReportService(
    vehicle: Vehicle,
    report: LoadableResult<StatusReport>?
) : ServiceWithReportAndPendingAction<StatusReport, VehicleStatusReportAction>(
    serviceId = ServiceId.statusReport,
    vehicle = vehicle,
    reportResult = report
) {

    companion object {
        /**
         * Rebuilds a service from serialized JSON. It decodes the report, constructs the instance
         * (which subscribes its push listener), then restores the pending actions into the
         * coordinator. The null serialized object is handed on unchanged to both decodeReport and
         * deserializePendingActions.
         */
        internal fun create(
            vehicle: Vehicle,
            serialized: JSONObject?
        ): VehicleStatusReportService {
            val loadableResult = ServiceWithReport.restoreReport(serialized, StatusReport)
            val newInstance = VehicleStatusReportService(vehicle, loadableResult)
            // The path must match the key used in serialize, or stored pending actions are not
            // found on restore.
            newInstance.coordinator.deserializeAndStartPendingActions(
                json = serialized,
                actionDeserializer = VehicleStatusReportAction,
                serializedName = "vehicleStatus"
            )
            return newInstance
        }
    }

    /**
     * Held in a field so that shutdown unsubscribes the very instance that init subscribed.
     */
    private val pushNotificationListener = VehicleStatusReportPushNotificationListener()

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this block must
     * stay below pushNotificationListener or it would subscribe a not-yet-assigned listener.
     */
    init {
        subscribePushNotifications(pushNotificationListener)
    }

    override val operationId: OperationId
        get() = OperationId.G_SVDATA

    override val pendingActionOperationId: OperationId
        get() = OperationId.G_CVDATAID

    override fun fetchReport(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        resultHandler: ((Result<StatusReport, MBBError>) -> Unit)
    ) {
        // Loads the stored report; the base class decides when this runs, and resultHandler
        // receives either the report or the failure.
        // A 204 (no stored report) becomes ResourceGone instead of a null report.
        sendOptionalReportRequest(StoredReportRequest(mbbConnector, operationList), resultHandler)
    }

    // Nothing extra to do when a pending action has finished.
    override val pendingActionCoordinatorFinishedBlock: (suspend (VehicleStatusReportAction, PendingActionFinishedStatus) -> Unit)?
        get() = {_, _ -> }

    /**
     * Pickup and current report are guarded by different operation ids, matching the ids that
     * requestPickup and requestCurrentReport perform.
     */
    fun isPickupAllowed(): Boolean {
        return isOperationPermitted(operationId = OperationId.G_CVDATAID)
    }

    fun isCurrentReportAllowed(): Boolean {
        return isOperationPermitted(operationId = OperationId.G_CVDATA)
    }

    fun requestCurrentReport(
        shouldRequestPushNotification: Boolean = true,
        completionHandler: CompletionHandler? = WorkerHandler,
        completion: (Result<VehicleStatusReportAction, MBBError>) -> Unit
    ) {
        // Runs as a pending-action request, so completion receives the created action, whose later
        // state arrives through reloadPendingActionStatus or the push listener. The service
        // argument of the operation lambda is ignored.
        performPendingActionRequest(
            operationId = OperationId.G_CVDATA,
            completionHandler = completionHandler,
            completion = completion,
            createRequest = { mbbConnector: MBBConnector, serviceManager: OperationList, _: OperationList.Service ->
                CurrentReportRequest(
                    mbbConnector,
                    serviceManager,
                    shouldRequestPushNotification
                )
            }
        )
    }

    fun requestPickup(
        actionId: String,
        completionHandler: CompletionHandler? = WorkerHandler,
        completion: (Result<InstrumentClusterReport?, MBBError>) -> Unit
    ) {
        // Unlike requestCurrentReport, this is a plain operation that fetches the report the
        // finished request produced, and no pending action is registered for it.
        sendOperationWithResult(
            operationId = OperationId.G_CVDATAID,
            completionHandler = completionHandler,
            resultHandler = completion,
            requestBuilder = { mbbConnector: MBBConnector, serviceManager: OperationList, _: OperationList.Service ->
                PickupReportRequest(
                    mbbConnector,
                    serviceManager,
                    actionId
                )
            }
        )
    }

    override suspend fun refreshPendingAction(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        pendingAction: VehicleStatusReportAction
    ): PendingActionCoordinatorRefreshResult<VehicleStatusReportAction>
    {
        // Polls the current state of one pending action and maps it to a result the coordinator
        // applies.
        val result = sendRequestSuspend(
            VehicleStatusReportActionStatusRequest(
                mbbConnector,
                operationList,
                pendingAction
            )
        )

        // Three cases are possible. If there is no state, or the state maps to no pending status,
        // the result is Vanished with no updated action. FAILED gives Success(FAILED) and an
        // action carrying the response plus ACTION_FAILED. Any other status gives Success with the
        // error cleared, so an error from an earlier poll is dropped.
        val (status, updatedAction) = when (result) {
            is Success -> {
                val state = result.result
                val pendingStatus = state?.toPendingStatus()

                if (pendingStatus == null) {
                    // Without a status the action is treated as vanished.
                    Pair(Status.Vanished, null)
                } else if (pendingStatus == PendingStatus.FAILED) {
                    // The action failed.
                    Pair(
                        Status.Success(PendingStatus.FAILED),
                        pendingAction.copy(
                            response = state,
                            error = VehicleStatusReportActionError.ACTION_FAILED
                        )
                    )
                } else {
                    // Extend the pending action by the fetched state and return the mapped result.
                    Pair(
                        Status.Success(pendingStatus),
                        pendingAction.copy(response = state, error = null)
                    )
                }
            }

            is Failure -> {
                // The null action leaves the coordinator's cached copy unchanged while the error
                // is reported.
                val error = result.error

                // If an error occurred during getting the current state of this action, return
                // the error and don't update the (cached) pending action object
                Pair(Status.Error(error), null)
            }
        }

        return PendingActionCoordinatorRefreshResult(status, updatedAction)
    }

    /**
     * The class adds no state of its own, so equality is an exact class match plus the base class
     * comparison.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        return true
    }

    override fun hashCode(): Int {
        // Built only from the base hash, so instances that the base treats as equal hash alike.
        var result = super.hashCode()
        result = 31 * result
        return result
    }

    override fun serialize(): JSONObject {
        // Pending actions are added on top of the base JSON; create reads them back from the same
        // key.
        val json = super.serialize()
        return coordinator.serializePendingActions(
            json,
            "vehicleStatus"
        )
    }

    override fun shutdown() {
        // The base shutdown runs first; the listener is then removed so no later notification
        // reaches this instance.
        super.shutdown()
        observePushNotifications(pushNotificationListener)
    }

    override fun toString(): String {
        return "VehicleStatusReportService(serviceId=${serviceId.rawValue}, " +
                "vehicle=${this.vehicle.vin}, " +
                "report=${this.loadable.result()})"
    }

    internal inner class VehicleStatusReportPushNotificationListener
        : MbbVehiclePushNotificationReceivedListener
    {
        override val serviceId: ServiceId = this@VehicleStatusReportService.serviceId
        override val vin: String = this@VehicleStatusReportService.vehicle.vin

        override fun accepts(notification: MBBPushNotification<*>): Boolean {
            // Defers entirely to the interface's default check.
            return super.accepts(notification)
        }

        override suspend fun onPushNotification(pushNotification: MBBPushNotification<*>) {
            // Notifications of any other type are logged and dropped before the report-reload
            // check, so they never trigger a reload.
            if (pushNotification !is VehicleStatusReportPushNotification) {
                Logger.info(tag = "mbbconnector") {
                    "onMbbPushNotificationReceived(): Received wrong " +
                            "push notification $pushNotification"
                }

                return
            }

            var handled = false
            val actionType: VehicleStatusReportAction.Type = pushNotification.notificationType.actionType
            // An action matches only if both id and type agree. A notification with a known id but
            // a different action type leaves the action untouched and is logged as unmatched.
            var pendingAction = coordinator.findPendingActionById(pushNotification.actionId)
            if (pendingAction != null && pendingAction.type == actionType) {
                // The copy takes the notification's state and error and marks the action as
                // finished by push.
                pendingAction = pendingAction.copy(
                    response = pushNotification.notificationState.actionState,
                    isFinishedByPushNotification = true,
                    error = pushNotification.error
                )

                // When pendingActionFinishedStatus returns null, nothing is fulfilled and handled stays
                // false, so the "no pending action" log fires even though an action with this id
                // exists.
                pendingAction.pendingActionFinishedStatus?.let {
                    coordinator.fulfill(pendingAction, it)
                    handled = true
                }
            }

            if (!handled) {
                Logger.info(tag = "mbbconnector") {
                    "onMbbPushNotificationReceived(): No pending VSR action " +
                            "matching id = ${pushNotification.actionId} found -> Ignore."
                }
            }

            // Reload the report when the notification asks for it.
            if (pushNotification.requiresReportReload) {
                // The reload depends only on the notification flag, not on whether a pending
                // action matched.
                this@VehicleStatusReportService.reloadReport()
            }
        }
    }
}
