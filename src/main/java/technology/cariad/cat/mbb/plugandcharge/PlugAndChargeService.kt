/*
 * Tracks a vehicle's Plug and Charge state by fetching a status report, polling the job status of
 * pending actions and reacting to push notifications. The base class drives fetchReport and
 * reloadPendingActionStatus. The inner listener is subscribed at construction, resolves matching
 * pending actions through the shared coordinator and then triggers a report reload. restore and
 * serialize carry the report and the coordinator's pending actions through one JSONObject.
 */
package technology.cariad.cat.mbb.plugandcharge

import org.json.JSONObject
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.ServiceWithReport
import technology.cariad.cat.mbb.ServiceWithReportAndPendingAction
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.observePushNotifications
import technology.cariad.cat.mbb.sendRequestSuspend
import technology.cariad.cat.mbb.sendRequestWithResult
import technology.cariad.cat.mbb.subscribePushNotifications
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinatorRefreshResult
import technology.cariad.cat.mbb.pendingaction.PendingActionFinishedStatus
import technology.cariad.cat.mbb.push.MBBPushNotification
import technology.cariad.cat.mbb.push.MbbVehiclePushNotificationReceivedListener
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

class PlugAndChargeService(
    vehicle: Vehicle,
    reportResult: LoadableResult<PlugAndCharge.Report>?
) : ServiceWithReportAndPendingAction<PlugAndCharge.Report, PlugAndChargeAction>(
    serviceId = ServiceId.pnc,
    vehicle = vehicle,
    reportResult = reportResult) {

    companion object {

        /** Restore a service form persisted data. */
        fun restore(vehicle: Vehicle, json: JSONObject): PlugAndChargeService {
            // The report is read first through the constructor, and then pending actions are
            // loaded into this new instance's coordinator, so serialize must write both into the
            // same object.
            val service = PlugAndChargeService(
                vehicle = vehicle,
                reportResult = ServiceWithReport.restoreReport(json, PlugAndCharge.Report))
            service.coordinator.deserializeAndStartPendingActions(json, PlugAndChargeAction)
            return service
        }
    }

    override fun serialize(): JSONObject {
        // The base class writes the report and the coordinator adds its pending actions onto that
        // same JSON, which is the shape restore reads back.
        return coordinator.serializePendingActions(super.serialize())
    }

    override suspend fun refreshPendingAction(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        pendingAction: PlugAndChargeAction
    ): PendingActionCoordinatorRefreshResult<PlugAndChargeAction> {

        // Asks the backend for the current state of this one pending action; the suspending call
        // yields a Success or a Failure.
        val request = GetJobStatusRequest(mbbConnector, operationList, pendingAction)
        val result = sendRequestSuspend(request)

        val updatedPendingAction: PlugAndChargeAction?
        val status: PendingActionCoordinatorRefreshResult.Status

        // There are three outcomes: a returned action gives Success with its pending status, a
        // successful but empty answer means the job is gone (Vanished), and a failure reports
        // Error with no updated action.
        when (result) {
            is Success -> {
                updatedPendingAction = result.result
                status = if (updatedPendingAction != null) {
                    PendingActionCoordinatorRefreshResult.Status.Success(updatedPendingAction.pendingStatus)
                } else {
                    PendingActionCoordinatorRefreshResult.Status.Vanished
                }
            }
            is Failure -> {
                updatedPendingAction = null
                status = PendingActionCoordinatorRefreshResult.Status.Error(result.error)
            }
        }

        return PendingActionCoordinatorRefreshResult(status, updatedPendingAction)
    }

    override fun fetchReport(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        resultHandler: (Result<PlugAndCharge.Report, MBBError>) -> Unit
    ) {
        // The caller's handler is passed straight through, so the base class gets the parsed
        // report or the MBBError as the request produced it.
        sendRequestWithResult(
            request = GetVehicleStatusRequest(mbbConnector, operationList),
            resultHandler = resultHandler
        )
    }

    override val operationId: OperationId get() = OperationId.getVehicleStatus

    // Pending plug-and-charge jobs are polled through the job status operation.
    override val pendingActionOperationId: OperationId get() = OperationId.G_JOBSTATUS

    /**
     * This is declared above the init block because Kotlin runs initializers in textual order, so
     * the listener already exists when it is subscribed.
     */
    private val pushNotificationListener: PushNotificationListener = PushNotificationListener()

    init {
        // Subscribing during construction means instances built by restore receive notifications
        // as well.
        subscribePushNotifications(pushNotificationListener)
    }

    override fun shutdown() {
        super.shutdown()
        observePushNotifications(pushNotificationListener)
    }

    internal inner class PushNotificationListener : MbbVehiclePushNotificationReceivedListener {

        override val serviceId: ServiceId = ServiceId.pnc
        /**
         * The VIN is read once, when the listener is created along with the service.
         */
        override val vin: String = vehicle.vin

        override suspend fun onPushNotification(pushNotification: MBBPushNotification<*>) {
            // Other notification types are dropped here and never trigger a report reload.
            if (pushNotification !is PlugAndChargePushNotification) return

            // A notification without a pending action id skips matching but still reaches the
            // reload check below.
            pushNotification.pendingActionId?.let { pnId ->

                coordinator.findPendingActionById(pnId)?.let { knownPendingAction ->
                    when (pushNotification.task) {
                        // Each terminal task copies the known action with the matching status and
                        // hands it to the coordinator as FINISHED, or as FAILED when the job failed.
                        PlugAndChargePushNotification.Task.SUCCESS -> {
                            coordinator.fulfill(
                                action = knownPendingAction.copy(status = PlugAndChargeAction.Status.SUCCESS),
                                finishedStatus = PendingActionFinishedStatus.FINISHED
                            )
                        }
                        PlugAndChargePushNotification.Task.FAILED -> {
                            coordinator.fulfill(
                                action = knownPendingAction.copy(status = PlugAndChargeAction.Status.FAILED),
                                finishedStatus = PendingActionFinishedStatus.FAILED
                            )
                        }
                        PlugAndChargePushNotification.Task.UNFETCHED -> {
                            coordinator.fulfill(
                                action = knownPendingAction.copy(status = PlugAndChargeAction.Status.UNFETCHED),
                                finishedStatus = PendingActionFinishedStatus.FAILED
                            )
                        }
                        // Activation changes carry no job outcome, so the matched action is left
                        // as it is and the event is only logged.
                        PlugAndChargePushNotification.Task.PNC_DEACTIVATED,
                        PlugAndChargePushNotification.Task.PNC_ACTIVATED -> {
                            Logger.info("mbbconnector", message = { unexpectedNotificationMessage(pushNotification) })
                        }
                        // A notification without a task is ignored like an activation change.
                        null -> Logger.info("mbbconnector", message = { unexpectedNotificationMessage(pushNotification) })
                    }
                } ?: run {
                    // An id that the coordinator does not know is logged and not treated as an
                    // error.
                    Logger.info("mbbconnector", message = { unmatchedNotificationMessage(pushNotification) })
                }
            }

            // The report reloads for every valid notification, whether or not a pending action
            // matched.
            if (pushNotification.isValid()) {
                reloadReport()
            }
        }

        private fun unmatchedNotificationMessage(notification: MBBPushNotification<*>): String {
            return "onMbbPushNotificationReceived(): " +
                "Received push notification with id not matching any pending action " +
                "$notification"
        }

        private fun unexpectedNotificationMessage(notification: MBBPushNotification<*>): String {
            return "onMbbPushNotificationReceived(): " +
                "Unexpected PnC push notification $notification"
        }
    }
}
