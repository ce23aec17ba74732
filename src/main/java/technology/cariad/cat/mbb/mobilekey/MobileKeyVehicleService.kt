/*
 * Tracks a vehicle's mobile key status report and its pending return actions, and keeps that
 * report current from push notifications. The base class drives the flow: it calls fetchReport to
 * load the report, and it calls reloadPendingActionStatus to poll a return action until the action
 * finishes. When the action finishes it runs the finished block, which waits for a fresh report. A
 * push listener is registered when the service is built and removed in shutdown, so the two calls
 * always come as a pair. restore and serialize are the two halves of a JSON round trip for both
 * the report and the pending actions.
 */
package technology.cariad.cat.mbb.mobilekey

import technology.cariad.cat.mbb.subscribePushNotifications
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.ServiceWithReport
import technology.cariad.cat.mbb.ServiceWithReportAndPendingAction
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.observePushNotifications
import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinatorRefreshResult
import technology.cariad.cat.mbb.pendingaction.PendingActionFinishedStatus
import technology.cariad.cat.mbb.push.MBBPushNotification
import technology.cariad.cat.mbb.push.MbbVehiclePushNotificationReceivedListener
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.mbb.sendRequestSuspend
import technology.cariad.cat.mbb.sendRequestWithResult
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import org.json.JSONObject

/**
 * Binds the service to the mobileKeySales service id, with MobileKeyServiceStatus as its report
 * type and MobileKeyReturnAction as its pending action type.
 */
class MobileKeyVehicleService(vehicle: Vehicle, report: LoadableResult<MobileKeyServiceStatus>?) :
    ServiceWithReportAndPendingAction<MobileKeyServiceStatus, MobileKeyReturnAction>(
        serviceId = ServiceId.mobileKeySales,
        vehicle = vehicle,
        reportResult = report
    ) {
    operator fun invoke(): MobileKeyPermissionHandler? {
        return null
    }

    /**
     * This must stay above the init block, because Kotlin runs property initializers and init
     * blocks in declaration order; if it moved below, init would register a listener that is still
     * null.
     */
    private val pushNotificationListener = PushNotificationListener()

    init {
        subscribePushNotifications(pushNotificationListener)
    }

    /**
     * Runs once a return action is done; the report is awaited only when the status is FINISHED,
     * and any other finishing status leaves the report as it is.
     */
    override val pendingActionCoordinatorFinishedBlock: suspend (MobileKeyReturnAction, PendingActionFinishedStatus) -> Unit
        get() = { _, status ->
            if (status == PendingActionFinishedStatus.FINISHED) {
                awaitReport()
            }

            invoke()
            invoke()
        }

    /**
     * Sends one status request for the given action. A non-null reply becomes Success with the
     * reply's own status. A null reply means the backend no longer knows the action, so it becomes
     * Vanished. A failed request becomes Error, carrying the request's error and no action.
     */
    override suspend fun refreshPendingAction(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        pendingAction: MobileKeyReturnAction,
    ): PendingActionCoordinatorRefreshResult<MobileKeyReturnAction> {
        val result = sendRequestSuspend(
            MobileKeyReturnActionStatusRequest(mbbConnector, operationList, pendingAction)
        )

        return when (result) {
            is Success -> {
                val returnAction = result.result
                PendingActionCoordinatorRefreshResult(
                    status = if (returnAction != null) {
                        PendingActionCoordinatorRefreshResult.Status.Success(
                            returnAction.pendingStatus
                        )
                    } else {
                        PendingActionCoordinatorRefreshResult.Status.Vanished
                    },
                    returnAction
                )
            }
            is Failure -> PendingActionCoordinatorRefreshResult(
                PendingActionCoordinatorRefreshResult.Status.Error(result.error),
                updatedAction = null
            )
        }
    }

    /**
     * The report request runs under mobileKeyStatus, while pending return actions use the separate
     * mobileKeyReturnAction operation below.
     */
    override val operationId: OperationId
        get() = OperationId.G_MOBILEKEYS

    override val pendingActionOperationId: OperationId
        get() = OperationId.D_MOBILEKEY

    /**
     * Passes resultHandler straight through, so the base class receives the request's Success or
     * Failure unchanged.
     */
    override fun fetchReport(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        resultHandler: (Result<MobileKeyServiceStatus, MBBError>) -> Unit
    ) {
        sendRequestWithResult(
            MobileKeyServiceStatusRequest(mbbConnector, operationList),
            resultHandler
        )
    }

    companion object {
        /**
         * The report is deserialized into the constructor first, and the pending actions are then
         * loaded into that instance's coordinator; the constructor also registers the push
         * listener, so a restored service must still be shut down.
         */
        fun restore(vehicle: Vehicle, serialized: JSONObject): MobileKeyVehicleService {
            val mobileKeyService = MobileKeyVehicleService(
                vehicle,
                ServiceWithReport.restoreReport(serialized, MobileKeyServiceStatus)
            )

            mobileKeyService.coordinator.deserializeAndStartPendingActions(
                serialized,
                MobileKeyReturnAction
            )

            return mobileKeyService
        }
    }

    /**
     * The mirror of restore: the pending actions are added onto the JSON that the base class
     * writes for the report.
     */
    override fun serialize(): JSONObject {
        return coordinator.serializePendingActions(super.serialize())
    }

    /**
     * Removes the listener that init registered, so a shut-down service stops reloading its report
     * on pushes.
     */
    override fun shutdown() {
        super.shutdown()
        observePushNotifications(pushNotificationListener)
    }

    /**
     * An inner class, so it takes its serviceId and vin from the enclosing service and can call
     * that service's reloadReport.
     */
    inner class PushNotificationListener : MbbVehiclePushNotificationReceivedListener {
        override val serviceId: ServiceId = this@MobileKeyVehicleService.serviceId
        override val vin: String = vehicle.vin

        private fun wrongNotificationMessage(notification: MBBPushNotification<*>): String {
            return "onMbbPushNotificationReceived(): Received wrong push notification ${notification}"
        }

        override suspend fun onPushNotification(pushNotification: MBBPushNotification<*>) {
            // Any other notification type is only logged at info level and then dropped.
            if (pushNotification !is MobileKeyPushNotification) {
                Logger.info("mbbconnector") { wrongNotificationMessage(pushNotification) }
                return
            }

            // Only notifications that ask for it trigger a report reload; the rest are accepted
            // but change nothing.
            if (pushNotification.requiresReportReload()) {
                reloadReport()
            }
        }

    }
}
