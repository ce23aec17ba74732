/*
 * Runs the remote profile timer service for one vehicle: it fetches the timer report, polls the
 * status of pending actions and finishes them when push notifications arrive. Push handling is
 * registered at construction and removed in shutdown, so every instance must be shut down to stop
 * receiving notifications. Pending actions live in the inherited coordinator, which serialize
 * writes out and restore reads back after rebuilding the report. An incoming notification can
 * complete a matching pending action with its new state, trigger a report reload, or both.
 */
package technology.cariad.cat.mbb.remoteprofiletimer

import org.json.JSONObject
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.ServiceWithReport
import technology.cariad.cat.mbb.ServiceWithReportAndPendingAction
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinatorRefreshResult
import technology.cariad.cat.mbb.pendingaction.pendingActionFinishedStatus
import technology.cariad.cat.mbb.push.MBBPushNotification
import technology.cariad.cat.mbb.push.MbbVehiclePushNotificationReceivedListener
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

class RemoteProfileTimerService(
    vehicle: Vehicle,
    reportResult: LoadableResult<RemoteProfileTimerReport>?,
) : ServiceWithReportAndPendingAction<RemoteProfileTimerReport, RemoteProfileTimerAction>(
    ServiceId.profilesAndTimer, vehicle, reportResult) {
    /**
     * Version 2 of the profile timer service.
     */
    val serviceVersion = 2
    override val operationId: OperationId
        get() = OperationId.G_PROFILETIMER
    override val pendingActionOperationId: OperationId
        get() = OperationId.G_JOBSTATUS

    /**
     * Kept as a field so that the same instance can be passed to unsubscribe in shutdown.
     */
    val pushNotificationListener = PushNotificationListener()

    init {
        subscribePushNotifications(pushNotificationListener)
    }

    /**
     * Hands a GetTimersAndProfilesRequest to sendRequestWithResult, which passes the outcome to
     * resultHandler.
     */
    override fun fetchReport(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        resultHandler: (Result<RemoteProfileTimerReport, MBBError>) -> Unit,
    ) {
        sendRequestWithResult(
            request = GetTimersAndProfilesRequest(mbbConnector, operationList),
            resultHandler = resultHandler,
        )
    }

    /**
     * Polls one pending action: success yields the refreshed action with its reported status, and
     * failure yields the error with no action.
     */
    override suspend fun refreshPendingAction(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        pendingAction: RemoteProfileTimerAction,
    ): PendingActionCoordinatorRefreshResult<RemoteProfileTimerAction> {
        val result = sendRequestSuspend(
            request = GetActionStatusRequest(mbbConnector, operationList, pendingAction)
        )
        return when (result) {
            is Success -> {
                val deserializedAction = result.result
                val refreshedStatus = deserializedAction.pendingStatus
                    ?.let { PendingActionCoordinatorRefreshResult.Status.Success(it) }
                    ?: PendingActionCoordinatorRefreshResult.Status.Vanished
                PendingActionCoordinatorRefreshResult(refreshedStatus, deserializedAction)
            }
            is Failure -> {
                val refreshedStatus = PendingActionCoordinatorRefreshResult.Status.Error(
                    error = result.error,
                )
                PendingActionCoordinatorRefreshResult(refreshedStatus, null)
            }
        }
    }

    /**
     * Pending actions are written onto the base service JSON, so restore can read them back from
     * the same object.
     */
    override fun serialize() = coordinator.serializePendingActions(super.serialize())

    companion object {
        fun restore(
            vehicle: Vehicle,
            serialized: JSONObject,
        ) = RemoteProfileTimerService(
            vehicle,
            ServiceWithReport.restoreReport(serialized, RemoteProfileTimerReport.Deserializer),
        ).apply {
            // This runs after the constructor, so the listener is already subscribed before the
            // coordinator holds the restored actions.
            coordinator.deserializeAndStartPendingActions(serialized, RemoteProfileTimerAction)
        }
    }

    override fun shutdown() {
        super.shutdown()
        observePushNotifications(pushNotificationListener)
    }

    /**
     * An inner class, so that it can read the service's serviceId, vehicle and coordinator.
     */
    inner class PushNotificationListener : MbbVehiclePushNotificationReceivedListener {
        override val serviceId: ServiceId = this@RemoteProfileTimerService.serviceId
        override val vin: String = this@RemoteProfileTimerService.vehicle.vin

        private fun missingActionIdMessage(notification: MBBPushNotification<*>) = "onMbbPushNotificationReceived(): No valid action Id found in $notification -> Ignore."

        private fun noPendingActionMessage(notification: MBBPushNotification<*>) =
            "onMbbPushNotificationReceived(): No pending action found matching the action Id ${(notification as RemoteProfileTimerPushNotification).actionId} -> Ignore."

        private fun wrongNotificationMessage(notification: MBBPushNotification<*>) = "onMbbPushNotificationReceived(): Received wrong push notification $notification"

        override suspend fun onPushNotification(pushNotification: MBBPushNotification<*>) {
            // A notification of any other type is logged and ignored.
            val notification = pushNotification as? RemoteProfileTimerPushNotification?

            if (notification == null) {
                Logger.info("mbbconnector") { wrongNotificationMessage(pushNotification) }
                return
            }

            val senderState = notification.state

            // A state without an action id is logged and ignored. With no state, action handling
            // is skipped, but a reload can still happen.
            if (senderState != null) {
                val senderActionId = notification.actionId
                if (senderActionId == null) {
                    Logger.info("mbbconnector") { missingActionIdMessage(notification) }
                } else {
                    val firedPendingAction = coordinator.findPendingActionById(senderActionId)?.let {
                        // The matching action is copied with the notification's state and keeps
                        // its own actionId.
                        it.copy(state = senderState)
                    }

                    val status = firedPendingAction?.pendingActionFinishedStatus

                    // When no action matches or pendingActionFinishedStatus yields null, the same ignore
                    // message is logged and the coordinator is not called.
                    if (firedPendingAction == null || status == null) {
                        Logger.info("mbbconnector") { noPendingActionMessage(notification) }
                    } else {
                        coordinator.fulfill(firedPendingAction, status)
                    }
                }
            }

            // The notification may also ask for the report to be fetched again.
            if (notification.shouldReloadReport) {
                // This runs apart from the action branch, so a notification with no state or an
                // unknown id can still refresh the report.
                reloadReport()
            }
        }
    }
}
