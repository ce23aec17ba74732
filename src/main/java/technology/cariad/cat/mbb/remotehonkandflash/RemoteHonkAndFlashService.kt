/*
 * Exposes one vehicle's honk-and-flash service: it checks whether operations are allowed, sends
 * actions, tracks them while pending and fetches the action history. Sent actions go through
 * `performPendingActionRequestWithSecurePin` and are then held by the inherited coordinator. They reach a final
 * state either through polling in `processPendingAction` or through push notifications handled by
 * the inner listener. The listener is subscribed when the service is constructed and is removed
 * only by `shutdown`. Pending actions can be saved with `serialize` and restored into a new
 * instance with `deserialize`.
 */
package technology.cariad.cat.mbb.remotehonkandflash

import technology.cariad.cat.mbb.sendOperationWithResult
import technology.cariad.cat.mbb.exceptions.MBBError
import java.util.Date
import org.json.JSONObject
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.ServiceWithPendingAction
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.getOperation
import technology.cariad.cat.mbb.isOperationPermitted
import technology.cariad.cat.mbb.sendOperation
import technology.cariad.cat.mbb.sendRequestSuspend
import technology.cariad.cat.mbb.subscribePushNotifications
import technology.cariad.cat.mbb.observePushNotifications
import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinatorRefreshResult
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

/** Allows control over the MBB-Connect Remote Honk & Flash Service. */
class RemoteHonkAndFlashService internal constructor(vehicle : Vehicle,
                                                     ) : ServiceWithPendingAction<RemoteHonkAndFlashAction>(ServiceId.rhonk,
        vehicle,
) {

    // ===========================================================================================
    // Lifecycle
    // ===========================================================================================

    private val pushNotificationListener = PushNotificationListener()

    /**
     * The listener property is declared above this block, so it is already initialised when it is
     * subscribed; moving that declaration below this block would subscribe an uninitialised value.
     */
    init {
        subscribePushNotifications(
                pushNotificationListener,
        )
    }

    /**
     * Determines whether two [RemoteHonkAndFlashService]s are equal by comparing their
     * [Vehicle]s' VINs.
     */
    override fun equals(other : Any?) : Boolean {
        if (this === other) {
            return true
        }
        if (other !is RemoteHonkAndFlashService) {
            return false
        }
        // Only the VIN is compared, so two instances for the same vehicle are equal even if their
        // pending actions differ; `hashCode` uses the same VIN so the two stay consistent.
        if (vehicle.vin != other.vehicle.vin) {
            return false
        }
        return true
    }

    /** Computes the hash code by considering the VIN of the [Vehicle] the service relates to. */
    override fun hashCode() =
            vehicle.vin.hashCode()

    /**
     * Only the coordinator's pending actions are saved; `deserialize` restores them into a new
     * instance for a given vehicle.
     */
    override fun serialize(): JSONObject = coordinator.serializePendingActions()

    override fun shutdown() {

        // The base shutdown runs before the push listener is removed.
        super.shutdown()

        observePushNotifications(
                pushNotificationListener,
        )
    }

    companion object {

        /** Creates a service for [vehicle] and restores its pending actions from [serialized]. */
        fun deserialize(
                vehicle : Vehicle,
                serialized : JSONObject?,
        ) : RemoteHonkAndFlashService {
            val service = RemoteHonkAndFlashService(vehicle)
            // `serialized` may be null and is passed straight to the coordinator, together with
            // the `RemoteHonkAndFlashAction` companion.
            service.coordinator.deserializeAndStartPendingActions(
                    serialized,
                    RemoteHonkAndFlashAction,
            )
            return service
        }
    }

    // ===========================================================================================
    // Status
    // ===========================================================================================

    override val operationId : OperationId
        get() = OperationId.G_REQSTATUS

    /** Fetches the status of the honk and flash action operation. */
    fun fetchStatus() =
            getOperation(
                    operationId = OperationId.P_VREQ,
            )

    // ===========================================================================================
    // Capabilities
    // ===========================================================================================

    /** Indicates whether the honk and flash action operation is allowed at this moment. */
    fun isHonkAvailable() =
            isOperationPermitted(
                    operationId = OperationId.P_VREQ,
            )

    /** Indicates whether the honk and flash history operation is allowed at this moment. */
    fun isFlashAvailable() =
            isOperationPermitted(
                    operationId = OperationId.G_RHIST,
            )

    // ===========================================================================================
    // Actions
    // ===========================================================================================

    override suspend fun refreshPendingAction(
            mbbConnector : MBBConnector,
            operationList : OperationList,
            pendingAction : RemoteHonkAndFlashAction,
    ): PendingActionCoordinatorRefreshResult<RemoteHonkAndFlashAction> {

        // Both values are assigned in every branch of the `when` below, which is why they can be
        // declared as `val` without initialisers.
        val updatedAction : RemoteHonkAndFlashAction?
        val newStatus : PendingActionCoordinatorRefreshResult.Status

        val request = RemoteHonkAndFlashActionStatusRequest(
                mbbConnector,
                operationList,
                pendingAction,
        )

        // Sends the status request for this single pending action and suspends until the reply
        // arrives.
        val response = sendRequestSuspend(request)

        when (response) {
            is Success -> {
                updatedAction = response.result
                // A successful reply that carries no action is reported as `Vanished`; otherwise
                // the updated action's own status is reported.
                newStatus = updatedAction?.pendingStatus
                    ?.let { PendingActionCoordinatorRefreshResult.Status.Success(it) }
                    ?: PendingActionCoordinatorRefreshResult.Status.Vanished
            }
            is Failure -> {
                // On failure no updated action is returned, and the error is passed back to the
                // coordinator inside the result.
                updatedAction = null
                newStatus = PendingActionCoordinatorRefreshResult.Status.Error(response.error)
            }
        }

        return PendingActionCoordinatorRefreshResult(
                newStatus,
                updatedAction,
        )
    }

    /**
     * Sends the specified honk and flash action request to the service and passes the
     * result to [completion].
     *
     * @param   serviceRequest
     *          The [ServiceRequest] to send.
     * @param   securePIN
     *          The operational [securePIN].
     */
    fun sendAction(serviceRequest : ServiceRequest,
                   securePIN : String?,
                   completionHandler : CompletionHandler? = WorkerHandler,
                   completion : (Result<*, MBBError>) -> Unit
    ) {

        // The builder lambda gets the PIN from `performPendingActionRequestWithSecurePin` and puts it into the
        // request; `securePIN` is not handed to the request directly.
        performPendingActionRequestWithSecurePin(
                operationId = OperationId.P_VREQ,
                securePIN = securePIN,
                completionHandler = completionHandler,
                completion = completion,
        ) { mbbConnector, operationList, pin ->
            RemoteHonkAndFlashActionRequest(
                    mbbConnector,
                    operationList,
                    serviceRequest,
                    pin,
            )
        }
    }

    // ===========================================================================================
    // History
    // ===========================================================================================

    /**
     * Sends a [RemoteHonkAndFlashHistoryRequest] to the server to get the honk and flash history.
     * The parameter [limit] is sent as the maximum number of history entries to return.
     */
    fun requestHistory(
            limit : Int,
            completionHandler : CompletionHandler? = WorkerHandler,
            resultHandler : (Result<*, MBBError>) -> Unit,
    ) =
            sendOperationWithResult(
                    operationId = OperationId.G_RHIST,
                    completionHandler = completionHandler,
                    resultHandler = resultHandler,
            ) { mbbConnector, operationList, _ ->
                RemoteHonkAndFlashHistoryRequest(
                        mbbConnector,
                        operationList,
                        limit,
                )
            }

    // ===========================================================================================
    // Push notifications
    // ===========================================================================================

    @Suppress("SpellCheckingInspection")
    inner class PushNotificationListener : MbbVehiclePushNotificationReceivedListener {

        /**
         * Both values are read once, when the listener is created during construction of the outer
         * service.
         */
        override val serviceId : ServiceId = this@RemoteHonkAndFlashService.serviceId

        override val vin : String = vehicle.vin

        override suspend fun onPushNotification(pushNotification : MBBPushNotification<*>) {

            // Notifications of any other type are logged and dropped.
            if (pushNotification !is RemoteHonkAndFlashPushNotification) {
                Logger.info("mbbconnector") {
                    "onMbbPushNotificationReceived(): Received wrong push notification $pushNotification"
                }
                return
            }

            // A notification without a state is dropped without logging.
            val state = pushNotification.state ?: return

            // The push notification might (or might not) contain the status
            // of a currently pending action.

            val pendingAction = coordinator.findPendingActionById(pushNotification.requestId)

            // If no pending action has this request id, control falls through to the log below.
            if (pendingAction != null) {
                // The copy carries the new state, the current time as `updated` and the
                // notification's details, and is then checked for a final status.
                val updatedPendingAction =
                        pendingAction.copy(
                                state = state,
                                updated = Date(),
                                details = pushNotification.details,
                        )
                val finalStatus =
                        updatedPendingAction.pendingActionFinishedStatus
                // Only a finished status fulfils the action in the coordinator. When
                // `pendingActionFinishedStatus` returns null, the copy is discarded and the stored pending
                // action stays unchanged until a later notification or poll.
                if (finalStatus != null) {
                    coordinator.fulfill(
                            updatedPendingAction,
                            finalStatus,
                    )
                    return
                }
            }

            // Reached both when no pending action matches and when the matched action is not yet
            // finished.
            Logger.info("mbbconnector") {
                "onMbbPushNotificationReceived(): " +
                        "No pending honk and flash action available or request id = " +
                        "${pushNotification.requestId} -> Ignore."
            }
        }
    }

    /**
     * Shows only the raw service id and the VIN.
     */
    override fun toString() : String =
            "RemoteHonkAndFlashService(" +
                    "serviceId=${serviceId.rawValue}, " +
                    "vehicle=${vehicle.vin})"
}
