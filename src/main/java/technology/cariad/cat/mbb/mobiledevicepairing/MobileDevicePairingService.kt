/*
 * Holds one vehicle's pairing report and the pending pairing actions started for it. The report is
 * fetched with GetDeviceStatusRequest. Pending actions are refreshed with ActionStatusRequest, or
 * finished directly from push notifications. A push listener is subscribed when the service is
 * built and removed in shutdown, so shutdown must run to stop notifications. A finished action or
 * a valid notification reloads the report, and serialize and deserialize keep the report and the
 * pending actions in one JSON object.
 */
package technology.cariad.cat.mbb.mobiledevicepairing

import technology.cariad.cat.mbb.sendOptionalReportRequest
import org.json.JSONObject
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.ServiceWithReport
import technology.cariad.cat.mbb.ServiceWithReportAndPendingAction
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.isOperationPermitted
import technology.cariad.cat.mbb.push.MBBPushNotification
import technology.cariad.cat.mbb.push.MbbVehiclePushNotificationReceivedListener
import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinatorRefreshResult
import technology.cariad.cat.mbb.pendingaction.PendingActionFinishedStatus
import technology.cariad.cat.mbb.pendingaction.pendingActionFinishedStatus
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.mbb.sendRequestSuspend
import technology.cariad.cat.mbb.sendRequestWithResult
import technology.cariad.cat.mbb.subscribePushNotifications
import technology.cariad.cat.mbb.observePushNotifications
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

class MobileDevicePairingService(
    vehicle: Vehicle,
    reportResult: LoadableResult<PairingStatus>?,
) : ServiceWithReportAndPendingAction<PairingStatus, PairingAction>(ServiceId.mdp, vehicle, reportResult) {
    override val vehicle: Vehicle = vehicle
    private val pushNotificationListener = PushNotificationListener()

    init {
        // Property initializers and init blocks run in declaration order, so the listener field
        // above must stay declared before this block or it would still be null here.
        subscribePushNotifications(pushNotificationListener)
    }

    override val pendingActionCoordinatorFinishedBlock: suspend (PairingAction, PendingActionFinishedStatus) -> Unit
        get() = { _, finishedStatus ->
            if (finishedStatus == PendingActionFinishedStatus.FINISHED) {
                awaitReport()
            }
        }

    override suspend fun refreshPendingAction(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        pendingAction: PairingAction,
    ): PendingActionCoordinatorRefreshResult<PairingAction> {
        val request = ActionStatusRequest(mbbConnector, operationList, pendingAction)

        // On success without a parsed action, or without a pendingStatus, the action counts as
        // Vanished. For example, an empty reply body gives Vanished with a null action. On
        // failure, the error is passed on and no action is returned.
        return when (val result = sendRequestSuspend(request)) {
            is Success -> {
                PendingActionCoordinatorRefreshResult(
                    result.result?.pendingStatus?.let { PendingActionCoordinatorRefreshResult.Status.Success(it) }
                        ?: PendingActionCoordinatorRefreshResult.Status.Vanished,
                    result.result,
                )
            }
            is Failure -> PendingActionCoordinatorRefreshResult(PendingActionCoordinatorRefreshResult.Status.Error(result.error), null)
        }
    }

    /**
     * The report operation matches GetDeviceStatusRequest, and the pending check operation below
     * matches ActionStatusRequest.
     */
    override val operationId: OperationId get() = OperationId.MDP_QUERY

    override val pendingActionOperationId: OperationId get() = OperationId.MDP_REQUEST_STATUS

    override fun canLoadReport(): Boolean = isOperationPermitted(operationId = OperationId.MDP_QUERY)

    override fun fetchReport(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        resultHandler: (Result<PairingStatus, MBBError>) -> Unit,
    ) {
        sendOptionalReportRequest(GetDeviceStatusRequest(mbbConnector, operationList), resultHandler)
    }

    /**
     * The pending actions are written into the same object the base class serializes, which is
     * what deserialize reads both parts back from.
     */
    override fun serialize(): JSONObject = coordinator.serializePendingActions(super.serialize())

    override fun shutdown() {
        super.shutdown()
        observePushNotifications(pushNotificationListener)
    }

    override fun toString(): String = "MobileDevicePairingService(vehicle=${vehicle.vin})"

    companion object {
        fun deserialize(
            vehicle: Vehicle,
            jsonObject: JSONObject?,
        ): MobileDevicePairingService =
            MobileDevicePairingService(
                vehicle,
                ServiceWithReport.restoreReport(jsonObject, PairingStatus),
            ).apply {
                // Pending actions are restored after construction, when the push listener is
                // already subscribed.
                coordinator.deserializeAndStartPendingActions(jsonObject, PairingAction)
            }
    }

    inner class PushNotificationListener : MbbVehiclePushNotificationReceivedListener {
        /**
         * The service id and VIN identify which notifications belong to this listener; accepts
         * just keeps the interface's default check.
         */
        override val serviceId: ServiceId = this@MobileDevicePairingService.serviceId

        override val vin: String = vehicle.vin

        override fun accepts(notification: MBBPushNotification<*>): Boolean = super.accepts(notification)

        override suspend fun onPushNotification(pushNotification: MBBPushNotification<*>) {
            // Pairing notifications are matched by id to a pending action. A found action of the
            // same type gets the notified state, and is fulfilled only if that state maps to a
            // finished status. A missing id, no matching action or a different type only logs a
            // message.
            if (pushNotification is MobileDevicePairingPushNotification) {
                // Only a pending action of the same type takes over the state reported by the notification
                pushNotification.id?.let { id ->
                    coordinator
                        .findPendingActionById(id)
                        ?.takeIf { it.type == pushNotification.actionType.type }
                        ?.copy(state = pushNotification.actionState.state)
                        ?.let { action ->
                            action.pendingActionFinishedStatus?.let { finishedStatus ->
                                coordinator.fulfill(action, finishedStatus)
                            }
                        }
                        ?: Logger.info("mbbconnector") { unmatchedIdMessage(pushNotification) }
                }
                    ?: Logger.info("mbbconnector") { missingIdMessage(pushNotification) }
            }

            // This runs for every valid notification that reaches the listener, including pairing
            // ones already handled above, so each of them also reloads the report.
            if (pushNotification.isValid()) {
                reloadReport()
            }
        }

        private fun missingIdMessage(notification: MBBPushNotification<*>): String =
            "onMbbPushNotificationReceived(): Received push notification without id $notification"

        private fun unmatchedIdMessage(notification: MBBPushNotification<*>): String =
            "onMbbPushNotificationReceived(): Received push notification with id not matching any pending action $notification"
    }
}
