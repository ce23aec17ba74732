/*
 * Tracks remote start actions for one vehicle and settles them either from push notifications or
 * by polling. On construction it subscribes a listener that matches incoming remote start pushes
 * to pending actions held by the inherited coordinator, and fulfills an action once its status is
 * final. processPendingAction is the polling path: it sends RemoteStartActionStatusRequest and
 * maps the parsed action to a refresh result. Pending actions are stored under the "remoteStart"
 * key in both create and serialize, so the two keys must stay identical. Equality and hashing
 * depend only on the vehicle VIN.
 */
package technology.cariad.cat.mbb.remotestart

import org.json.JSONObject
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.ServiceWithPendingAction
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.observePushNotifications
import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinatorRefreshResult
import technology.cariad.cat.mbb.pendingaction.pendingActionFinishedStatus
import technology.cariad.cat.mbb.push.MBBPushNotification
import technology.cariad.cat.mbb.push.MbbVehiclePushNotificationReceivedListener
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.mbb.sendRequestSuspend
import technology.cariad.cat.mbb.subscribePushNotifications
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success

class RemoteStartService(
    vehicle: Vehicle
) : ServiceWithPendingAction<RemoteStartAction>(
    serviceId = ServiceId.rstart,
    vehicle = vehicle
) {
    override val vehicle: Vehicle = vehicle

    override val operationId: OperationId
        get() = OperationId.ACTION_REQUEST_STATUS

    /**
     * This must be declared above the init block, because initializers run in declaration order.
     * If it came later, init would subscribe a listener that is not yet assigned.
     */
    private val pushNotificationListener: PushNotificationListener =
        PushNotificationListener()

    init {
        subscribePushNotifications(pushNotificationListener)
    }

    companion object {
        /**
         * Create a new instance of [RemoteStartService] from the given [JSONObject].
         *
         * @param vehicle Vehicle.
         * @param serialized [JSONObject] to deserialize.
         * @return [RemoteStartService] instance.
         */
        fun create(vehicle: Vehicle, serialized: JSONObject?): RemoteStartService {
            // The constructor has already subscribed the listener, so a push that arrives before
            // deserialization finishes finds no matching action and is only logged.
            val instance = RemoteStartService(vehicle)
            instance.coordinator
                .deserializeAndStartPendingActions(
                    serialized,
                    RemoteStartAction,
                    "remoteStart"
                )

            return instance
        }
    }

    private inner class PushNotificationListener:
        MbbVehiclePushNotificationReceivedListener {

        /**
         * Both values are captured once, when the listener is constructed.
         */
        override val vin: String = vehicle.vin

        override val serviceId: ServiceId = this@RemoteStartService.serviceId

        /**
         * A push passes four gates before it changes state: it must be a
         * RemoteStartPushNotification, carry an id, match a pending action by that id, and have
         * the same type as that action. A push that fails any gate is logged and dropped.
         */
        override suspend fun onPushNotification(pushNotification: MBBPushNotification<*>) {
            if (pushNotification !is RemoteStartPushNotification) {
                Logger.info("mbbconnector") { wrongTypePushMessage(pushNotification) }
                return
            }

            val id = pushNotification.id

            if (id == null) {
                Logger.info("mbbconnector") { missingIdPushMessage(pushNotification) }
                return
            }

            val pendingAction = coordinator.findPendingActionById(id) ?: let {
                Logger.info("mbbconnector") { unmatchedPushMessage(pushNotification) }
                return
            }

            if (pendingAction.type != pushNotification.pushType.type) {
                Logger.info("mbbconnector") { unmatchedPushMessage(pushNotification) }
                return
            }

            // The push supplies the new status and error code directly, so no status request is
            // needed on this path.
            val updatedAction = pendingAction
                .copy(
                    state = pushNotification.pushStatus.state,
                    errorCode = pushNotification.error
                )

            // The coordinator is fulfilled only when pendingActionFinishedStatus yields a value. A non-final
            // status leaves the coordinator untouched and is logged as unmatched.
            updatedAction
                .pendingActionFinishedStatus
                ?.let { finishedStatus ->
                    coordinator.fulfill(
                        action = updatedAction,
                        finishedStatus = finishedStatus
                    )
                }
                ?: let {
                    Logger.info("mbbconnector") { unmatchedPushMessage(pushNotification) }
                    return
                }
        }

        private fun wrongTypePushMessage(pushNotification: MBBPushNotification<*>): String =
            "onMbbPushNotificationReceived(): Received wrong push notification $pushNotification"

        private fun missingIdPushMessage(pushNotification: MBBPushNotification<*>): String =
            "onMbbPushNotificationReceived(): Received push notification without id $pushNotification"

        private fun unmatchedPushMessage(pushNotification: MBBPushNotification<*>): String =
            "onMbbPushNotificationReceived(): Received push notification with id not matching any pending action $pushNotification"
    }

    override suspend fun refreshPendingAction(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        pendingAction: RemoteStartAction
    ): PendingActionCoordinatorRefreshResult<RemoteStartAction> {
        val requestResult = sendRequestSuspend(
            RemoteStartActionStatusRequest(mbbConnector, operationList, pendingAction)
        )

        // Stays null on Failure. On Success it holds the parsed action even when the outcome is
        // Vanished.
        var resultAction: RemoteStartAction? = null

        val status = when (requestResult) {
            is Failure ->
                PendingActionCoordinatorRefreshResult.Status.Error(requestResult.error)

            is Success ->
                requestResult
                    .result
                    .let { action ->
                        resultAction = action

                        // A parsed action with a non-null pendingStatus becomes Success carrying
                        // that status. A null action (an empty body or an empty JSON object) or a
                        // null status becomes Vanished.
                        action
                            ?.pendingStatus
                            ?.let { finishedStatus ->
                                PendingActionCoordinatorRefreshResult
                                    .Status
                                    .Success(finishedStatus)
                            }
                            ?: PendingActionCoordinatorRefreshResult.Status.Vanished
                    }
        }

        return PendingActionCoordinatorRefreshResult(
            status = status,
            updatedAction = resultAction
        )
    }

    override fun serialize(): JSONObject =
        coordinator
            .serializePendingActions(serializedName = "remoteStart")

    override fun shutdown() {
        super.shutdown()
        // Receives the same listener instance that init subscribed, after the base shutdown has
        // run.
        observePushNotifications(pushNotificationListener)
    }

    override fun toString(): String =
        "RemoteStartService(vehicle=${vehicle.vin})"

    /**
     * Two services with the same VIN compare equal whatever pending actions they hold, which
     * matches hashCode using only the VIN.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is RemoteStartService) {
            return false
        }

        if (
            vehicle.vin != other.vehicle.vin
        ) {
            return false
        }

        return true
    }

    override fun hashCode(): Int =
        vehicle.vin.hashCode()

}
