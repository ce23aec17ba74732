/*
 * Sends remote lock and unlock commands for one vehicle, tracks each one as a pending action, and
 * finishes it from either a status poll or a push notification. lock and unlock give
 * performPendingActionWithSecurePin a request factory, and the shared coordinator holds the action
 * that results. reloadPendingActionStatus polls that action and turns the reply into a refresh
 * result. The inner listener matches incoming pushes to held actions by id and type. It is
 * subscribed in init, so it is live from construction. Pending actions are stored in JSON under
 * the lockUnlock key.
 */
package technology.cariad.cat.mbb.remotelockunlock

import technology.cariad.cat.mbb.exceptions.MBBError
import org.json.JSONObject
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.ServiceWithPendingAction
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.isOperationPermitted
import technology.cariad.cat.mbb.observePushNotifications
import technology.cariad.cat.mbb.sendOperationWithResult
import technology.cariad.cat.mbb.sendRequestSuspend
import technology.cariad.cat.mbb.subscribePushNotifications
import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinatorRefreshResult
import technology.cariad.cat.mbb.pendingaction.PendingActionFinishedStatus
import technology.cariad.cat.mbb.pendingaction.performPendingActionRequestWithSecurePin
import technology.cariad.cat.mbb.pendingaction.pendingActionFinishedStatus
import technology.cariad.cat.mbb.push.MBBPushNotification
import technology.cariad.cat.mbb.push.MbbVehiclePushNotificationReceivedListener
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.worker.WorkerHandler

class RemoteLockUnlockService(vehicle: Vehicle) : ServiceWithPendingAction<LockUnlockAction>(ServiceId.rlu, vehicle) {
    val pushNotificationListener = PushNotificationListener()

    /**
     * Ignores both the action and its finished status. Every finished action waits for the vehicle
     * status report, so callers see the state that follows the lock or unlock.
     */
    override val pendingActionCoordinatorFinishedBlock: suspend (LockUnlockAction, PendingActionFinishedStatus) -> Unit
        get() = { _, _ ->
            vehicle.vehicleStatusReportService.awaitReport()
        }

    override suspend fun refreshPendingAction(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        pendingAction: LockUnlockAction
    ): PendingActionCoordinatorRefreshResult<LockUnlockAction> {
        // Asks the backend for the current status of this one pending action, using the operation
        // list the coordinator passed in.
        val updateLockUnlockResult = sendRequestSuspend(
            request = LockUnlockActionStatusRequest(mbbConnector, operationList, pendingAction)
        )

        return when (updateLockUnlockResult) {
            is Success -> {
                val result = updateLockUnlockResult.result
                // A reply with no pendingStatus maps to Vanished, and any other reply maps to
                // Success. In both cases the fetched action replaces the held one.
                PendingActionCoordinatorRefreshResult(
                    status = result.pendingStatus?.let { PendingActionCoordinatorRefreshResult.Status.Success(it) }
                        ?: PendingActionCoordinatorRefreshResult.Status.Vanished,
                    updatedAction = result
                )
            }

            is Failure -> {
                // On a failed request the error is passed through and no action is returned, so
                // the coordinator keeps the action it already holds.
                PendingActionCoordinatorRefreshResult<LockUnlockAction>(
                    status = PendingActionCoordinatorRefreshResult.Status.Error(updateLockUnlockResult.error),
                    updatedAction = null
                )
            }
        }
    }

    init {
        /**
         *  Subscribe to push notifications.
         *  This listener should be removed when the service is not needed anymore using RemoteLockUnlockService#shutdown
         */
        subscribePushNotifications(pushNotificationListener)
    }

    /**
     * Runs the base shutdown first, then passes the same listener instance that init subscribed.
     */
    override fun shutdown() {
        super.shutdown()
        observePushNotifications(pushNotificationListener)
    }

    /**
     * Is an inner class so that it can reach the outer service's vehicle and coordinator.
     */
    inner class PushNotificationListener : MbbVehiclePushNotificationReceivedListener {
        /**
         * Uses the same service id as the outer service, together with the vehicle VIN below, to
         * scope which pushes this listener is tied to.
         */
        override val serviceId: ServiceId = ServiceId.rlu

        override val vin: String = vehicle.vin

        override fun accepts(notification: MBBPushNotification<*>): Boolean {
            return super.accepts(notification)
        }

        override suspend fun onPushNotification(pushNotification: MBBPushNotification<*>) {
            // Other push types are logged and dropped before any coordinator lookup.
            if (pushNotification !is LockUnlockPushNotification) {
                Logger.info("mbbconnector") { wrongNotificationMessage(notification = pushNotification) }
                return
            }

            val actionType = pushNotification.actionDetails().type
            // Looks the action up by the id carried in the push. A missing id gives null, and the
            // push is then treated as unhandled.
            val action = pushNotification.actionId()?.let { coordinator.findPendingActionById(id = it) }

            // Only a pending action of the same lock/unlock type is finished by this push.
            val handled = action?.takeIf { it.type == actionType }?.let { lockUnlockAction ->
                val newAction = lockUnlockAction.copy(
                    state = pushNotification.statusDetails().status ?: return@let false,
                    securityToken = pushNotification.securityToken()
                )

                // If the pushed status is not a finished one, nothing is fulfilled. The "no
                // matching action" message is then logged even though an action was found.
                val finishedStatus = newAction.pendingActionFinishedStatus ?: return@let false

                // Fulfils the copy that carries the pushed status and security token, not the
                // stored instance.
                coordinator.fulfill(action = newAction, finishedStatus = finishedStatus)
                true
            }

            // Compares with true because handled is null when no action matched and false when the
            // status was not finished.
            if (handled != true) {
                Logger.info("mbbconnector") { missingActionMessage(notification = pushNotification) }
            }

            // This runs whether or not an action was fulfilled, so a valid but unmatched push
            // still refreshes the status report.
            if (pushNotification.isValid()) {
                // Reload the vehicle status report after a valid push.
                vehicle.vehicleStatusReportService.reloadReport()
            }
        }

        private fun wrongNotificationMessage(notification: MBBPushNotification<*>) =
            "onMbbPushNotificationReceived(): Received wrong push notification $notification"

        private fun missingActionMessage(notification: MBBPushNotification<*>): String {
            // The cast holds because this message is only built after the push passed the
            // LockUnlockPushNotification check.
            val lockUnlockPushNotification = notification as LockUnlockPushNotification
            return "onMbbPushNotificationReceived(): No pending lock/unlock action matching id = ${lockUnlockPushNotification.actionId()} found -> Ignore."
        }
    }

    /**
     * Each support check asks whether one operation id is permitted, so lock and unlock can be
     * allowed on their own.
     */
    fun isLastActionsSupported(): Boolean = isOperationPermitted(operationId = OperationId.G_LACT)

    fun isLockSupported(): Boolean = isOperationPermitted(operationId = OperationId.LOCK)

    fun isUnlockSupported(): Boolean = isOperationPermitted(operationId = OperationId.UNLOCK)

    /**
     * Fetch the last actions sent to the vehicle.
     */
    fun fetchLastActions(
        completionHandler: CompletionHandler? = WorkerHandler,
        resultHandler: (Result<LockUnlockLastActionsResult, MBBError>) -> Unit
    ) {
        // The request factory ignores its third argument, because fetching the last actions needs
        // no PIN.
        sendOperationWithResult(
            operationId = OperationId.G_LACT,
            completionHandler = completionHandler,
            resultHandler = resultHandler,
            requestBuilder = { mbbConnector, operationList, _ ->
                LockUnlockLastActionsRequest(
                    mbbConnector = mbbConnector,
                    operationList = operationList
                )
            }
        )
    }

    /**
     * Send the lock information to the vehicle and call the [completion] with the result.
     */
    fun lock(
        securePIN: String?,
        completionHandler: CompletionHandler? = WorkerHandler,
        completion: (Result<LockUnlockAction, MBBError>) -> Unit
    ) {
        // Differs from unlock only in the operation id and the action type. The secure PIN is
        // handed through to the request that the helper builds.
        performPendingActionRequestWithSecurePin(
            operationId = OperationId.LOCK,
            securePIN = securePIN,
            completionHandler = completionHandler,
            completion = completion,
            createRequest = { mbbConnector, operationList, securePin ->
                LockUnlockRequest(
                    mbbConnector = mbbConnector,
                    operationList = operationList,
                    lockUnlockActionType = LockUnlockAction.Type.LOCK,
                    securityToken = securePin
                )
            },
        )
    }

    /**
     * Send the unlock information to the vehicle and call the [completion] with the result.
     */
    fun unlock(
        securePIN: String?,
        completionHandler: CompletionHandler? = WorkerHandler,
        completion: (Result<LockUnlockAction, MBBError>) -> Unit
    ) {
        performPendingActionRequestWithSecurePin(
            operationId = OperationId.UNLOCK,
            securePIN = securePIN,
            completionHandler = completionHandler,
            completion = completion,
            createRequest = { mbbConnector, operationList, securePin ->
                LockUnlockRequest(
                    mbbConnector = mbbConnector,
                    operationList = operationList,
                    lockUnlockActionType = LockUnlockAction.Type.UNLOCK,
                    securityToken = securePin
                )
            },
        )
    }

    /**
     * This is the operation id of the pending-action service as a whole, which is separate from
     * the per-command lock and unlock ids.
     */
    override val operationId: OperationId get() = OperationId.G_RQSTAT

    companion object {
        fun deserialize(vehicle: Vehicle, serialized: JSONObject?): RemoteLockUnlockService {
            // Building the service runs init, so the listener is subscribed before the pending
            // actions are restored.
            val remoteLockUnlockService = RemoteLockUnlockService(vehicle = vehicle)
            // The root key must match the one used in serialize, or saved actions are not found on
            // reload.
            remoteLockUnlockService.coordinator.deserializeAndStartPendingActions(
                json = serialized,
                serializedName = "lockUnlock",
                actionDeserializer = LockUnlockAction
            )
            return remoteLockUnlockService
        }
    }

    override fun serialize(): JSONObject = coordinator.serializePendingActions(
        serializedName = "lockUnlock"
    )

    /**
     * Two services are equal when they are the same class and their vehicles share a VIN. Pending
     * actions and other state are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RemoteLockUnlockService

        return vehicle.vin == other.vehicle.vin
    }

    /**
     * Hashes only the VIN, which keeps it in line with equals.
     */
    override fun hashCode(): Int {
        return vehicle.vin.hashCode()
    }

    override fun toString(): String =
        "RemoteLockUnlockService(serviceId=${serviceId.rawValue}, vehicle=${vehicle.vin})"
}
