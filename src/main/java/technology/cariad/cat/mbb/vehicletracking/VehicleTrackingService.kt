/*
 * Wraps the vehicle tracking service of one vehicle: it fetches a status report, runs
 * permission-checked requests for setup status, secure center info and the special mode list, and
 * sends special-mode changes as pending actions. Special-mode changes go through
 * performPendingActionRequest, which ties them to the inherited coordinator; a matching push
 * notification or refreshPendingAction later moves such an action to a finished state. The push
 * listener is subscribed in init, and on a known command id it fulfils the action and reloads the
 * report. serialize and deserialize carry both the cached report and the pending actions, so a
 * restored service can keep tracking commands sent before it was saved.
 */
package technology.cariad.cat.mbb.vehicletracking

import technology.cariad.cat.mbb.sendOperationWithResult
import technology.cariad.cat.observing.result
import technology.cariad.cat.mbb.exceptions.MBBError
import org.json.JSONObject
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.ServiceWithReport
import technology.cariad.cat.mbb.ServiceWithReportAndPendingAction
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.exceptions.InsufficientPermissionsException
import technology.cariad.cat.mbb.getPermissionResult
import technology.cariad.cat.mbb.isOperationPermitted
import technology.cariad.cat.mbb.observePushNotifications
import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinatorRefreshResult
import technology.cariad.cat.mbb.pendingaction.performPendingActionRequestWithSecurePin
import technology.cariad.cat.mbb.performOperation
import technology.cariad.cat.mbb.sendOperation
import technology.cariad.cat.mbb.push.MBBPushNotification
import technology.cariad.cat.mbb.push.MbbVehiclePushNotificationReceivedListener
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.mbb.sendRequestSuspend
import technology.cariad.cat.mbb.sendRequestWithResult
import technology.cariad.cat.mbb.subscribePushNotifications
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.observing.value
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.measurement.TimeMeasurement
import technology.cariad.cat.utility.measurement.TimeUnit
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.worker.WorkerHandler

/*!
    Service to get and modify vehicle tracking status.
 */
class VehicleTrackingService(vehicle: Vehicle, reportResult: LoadableResult<VehicleTrackingStatus>?) :
    ServiceWithReportAndPendingAction<VehicleTrackingStatus, VehicleTrackingAction>(
        ServiceId.vts,
        vehicle,
        reportResult,
    ) {
    companion object {
        /**
         * Rebuilds a service from the JSON that serialize writes: the report goes in through the
         * constructor, which also subscribes the new instance to push notifications, and then the
         * pending actions are put back.
         */
        fun deserialize(
            vehicle: Vehicle,
            serialized: JSONObject?,
        ): VehicleTrackingService {
            val service = VehicleTrackingService(
                vehicle,
                ServiceWithReport.restoreReport(serialized, VehicleTrackingStatus.Deserializer),
            )
            // This has to run after construction because the coordinator belongs to the new
            // instance; once the actions are restored, notifications and refreshes for commands
            // sent before serialization can still find them.
            service.coordinator.deserializeAndStartPendingActions(
                serialized,
                VehicleTrackingAction,
            )
            return service
        }
    }

    /**
     * Kept in a field so that init subscribes this same listener instance and shutdown passes it
     * again.
     */
    private val pushNotificationListener = PushNotificationListener()

    // <editor-fold desc="Push Notification Handling">
    private inner class PushNotificationListener :
        MbbVehiclePushNotificationReceivedListener {
        // serviceId and vin say which notifications this listener receives; both are read once,
        // when the outer service builds the listener during its own construction.
        override val serviceId: ServiceId = this@VehicleTrackingService.serviceId
        override val vin: String = this@VehicleTrackingService.vehicle.vin

        override suspend fun onPushNotification(pushNotification: MBBPushNotification<*>) {
            // Only VehicleTrackingPushNotification carries commandId, error and requiresReload, so
            // any other notification is logged and dropped without touching state.
            if (pushNotification !is VehicleTrackingPushNotification) {
                Logger.info("mbbconnector") {
                    "onMbbPushNotificationReceived(): Received wrong push notification $pushNotification"
                }
                return
            }

            // If there's a command id in the notification, find the corresponding action and
            // update the pending action to reflect success or failure.

            pushNotification.commandId?.let { commandId ->
                val action = coordinator.findPendingActionById(commandId)

                // An unknown command id is only logged; the requiresReload check further down
                // still runs.
                if (action == null) {
                    Logger.info("mbbconnector") {
                        "onMbbPushNotificationReceived(): No pending vts action available for command id = $commandId -> Ignore."
                    }
                } else {
                    // A notification without an error maps to EXECUTED and one with any error maps
                    // to DENIED; the error is also copied onto the action.
                    val newState = when (pushNotification.error) {
                        null -> VehicleTrackingAction.State.EXECUTED
                        else -> VehicleTrackingAction.State.DENIED
                    }
                    // copy keeps every other field of the stored action, including whatever
                    // identifies it, so the coordinator receives the same action with only state
                    // and error changed.
                    val newAction = action.copy(
                        state = newState,
                        error = pushNotification.error,
                    )
                    // Update the pending action to reflect the new state
                    newAction.pendingActionFinishedStatus?.let { newStatus ->
                        coordinator.fulfill(newAction, newStatus)
                    }

                    // Kick off refresh to update the status of the service
                    reloadReport()
                }
            }

            // Regardless of whether there was a command id in the push notification, reload the
            // status if the notification requires it.

            if (pushNotification.requiresReload) {
                // When a command id matched and requiresReload is also set, reloadReport is called
                // twice for one notification.
                reloadReport()
            }
        }
    }
    // </editor-fold>

    init {
        // Every constructed instance, including those built by deserialize, starts listening here.
        // The listener field is already set because property initialisers run in declaration order
        // before this block.
        subscribePushNotifications(pushNotificationListener)
    }

    /**
     * The operation behind the report that fetchReport loads; it matches the operationId of
     * VehicleTrackingStatusRequest.
     */
    override val operationId: OperationId
        get() = OperationId.G_VTSSTATUS

    override fun fetchReport(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        resultHandler: (Result<VehicleTrackingStatus, MBBError>) -> Unit,
    ) {
        // Sends the status GET and passes its Result, a VehicleTrackingStatus on success, straight
        // to resultHandler.
        sendRequestWithResult(
            VehicleTrackingStatusRequest(mbbConnector, operationList),
            resultHandler,
        )
    }

    /*!
        @param mode the special mode to activate
        @param securePIN the PIN to use to authorise this command

        @api Requests that the given special mode be activated.
     */
    fun requestSpecialMode(
        mode: SpecialMode.Mode,
        securePIN: String?,
        completionHandler: CompletionHandler? = WorkerHandler,
        completion: (Result<*, MBBError>) -> Unit,
    ) {
        // Wraps the mode with a duration of 0 milliseconds and forwards to setSpecialMode, so the
        // permission check and pending-action handling are the same as for a direct call.
        val mode30Mins = SpecialMode(
            mode = mode,
            duration = TimeMeasurement(0.0, TimeUnit.MILLISECOND),
        )

        setSpecialMode(
            specialMode = mode30Mins,
            securePIN = securePIN,
            completionHandler = completionHandler,
            completion = completion,
        )
    }

    // <editor-fold desc="public'ish Methods">
    /*!
     @api Loads the setup status of the vehicle tracking system.

     @resultHandler The function that is called with the result of this request.
     @completionHandler All callbacks from the API are called here.  Defaults to the worker handler.
     */
    fun loadStatus(
        completionHandler: CompletionHandler? = WorkerHandler,
        resultHandler: (Result<*, MBBError>) -> Unit,
    ) {
        // The positional false is the second parameter of performOperation. The factory takes the
        // service entry that comes with the operation list and uses its invocationUrl as the
        // request target.
        sendOperationWithResult(
            operationId = OperationId.G_VTSCONFIGURATION,
            false,
            completionHandler = completionHandler,
            resultHandler = resultHandler,
            requestBuilder = { mbbConnector, operationList, service ->
                SetupStatusRequest(mbbConnector, operationList, service.status)
            },
        )
    }

    /*!
     @return true if the user is permitted to load the setup status, or false otherwise.
     */
    val hasStatusPermission: Boolean
        get() = isOperationPermitted(operationId = OperationId.G_VTSCONFIGURATION, requiresServiceEnabled = false)

    /*!
     @return true if the user is permitted to access the special mode list and the system state is
     ATTENDANCE, or false otherwise.
     */

    val isAttendanceAllowed: Boolean
        get() = (isOperationPermitted(operationId = OperationId.P_VTSSPECIALMODES) &&
                loadable.result()?.value?.systemState == SystemState.ATTENDANCE)

    /*!
     @return true if the user is permitted to modify the current special mode and the system state is
     ATTENDANCE, or false otherwise.
     */
    val isSpecialModeAllowed: Boolean
        get() = (isOperationPermitted(operationId = OperationId.P_VTSSPECIALMODES) &&
                loadable.result()?.value?.systemState == SystemState.ATTENDANCE)

    /**
     * Gives a Result instead of a Boolean for the same operation as isSpecialModeAllowed, so a
     * caller gets the failure detail; unlike isSpecialModeAllowed, it does not look at the system
     * state.
     */
    val validateSpecialModeAccess: Result<*, MBBError>
        get() = getPermissionResult(operationId = OperationId.P_VTSSPECIALMODES)

    /**
     * operationID, with a capital D, is a separate member from operationId above: this one returns
     * vTSCommand, while operationId returns gVTSSTATUS.
     */
    override val pendingActionOperationId: OperationId
        get() = OperationId.G_VTSCOMMAND

    /**
     * Loads the secure center information.
     *
     * @param completionHandler Defaults to the worker handler.
     * @param resultHandler The function that is called with the result of this request.
     */
    fun loadSecureCenter(
        completionHandler: CompletionHandler? = WorkerHandler,
        resultHandler: (Result<*, MBBError>) -> Unit,
    ) {
        // Unlike loadSpecialModeList, this factory adds no check of its own and ignores the
        // service entry.
        sendOperationWithResult(
            operationId = OperationId.G_VTSSOCINFO,
            completionHandler = completionHandler,
            resultHandler = resultHandler,
            requestBuilder = { mbbConnector, operationList, _ ->
                SecureCenterRequest(mbbConnector, operationList)
            },
        )
    }

    /**
     * Loads the special mode list.
     *
     * @param completionHandler Defaults to the worker handler.
     * @param resultHandler The function that is called with the result of this request.
     */
    fun loadSpecialModeList(
        completionHandler: CompletionHandler? = WorkerHandler,
        resultHandler: (Result<*, MBBError>) -> Unit,
    ) {
        // The factory throws unless pVTSSPECIAL_MODES is permitted and the report's system state
        // is ATTENDANCE; with no report loaded yet, report.value is null, the comparison is false
        // and the request is refused.
        sendOperationWithResult(
            operationId = OperationId.P_VTSSPECIALMODES,
            completionHandler = completionHandler,
            resultHandler = resultHandler,
            requestBuilder = { mbbConnector, operationList, _ ->
                if (!isAttendanceAllowed) {
                    throw InsufficientPermissionsException(
                        vehicle.vin,
                        serviceId,
                        OperationId.P_VTSSPECIALMODES,
                    )
                }
                SpecialModeListRequest(mbbConnector, operationList)
            },
        )
    }

    /**
     * Polls the action's status with VehicleTrackingActionStatusRequest and wraps the outcome for
     * the coordinator. On success it passes the returned action with its pendingActionStatus; on
     * failure it passes the error and a null action.
     */
    override suspend fun refreshPendingAction(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        pendingAction: VehicleTrackingAction,
    ): PendingActionCoordinatorRefreshResult<VehicleTrackingAction> {
        val statusRequest = VehicleTrackingActionStatusRequest(
            mbbConnector = mbbConnector,
            operationList = operationList,
            action = pendingAction,
        )

        val result = sendRequestSuspend(statusRequest)
        // Left unassigned here and set in each branch of the when; because the when covers both
        // Success and Failure, each path assigns it exactly once.
        val serviceAction: VehicleTrackingAction?
        val status = when (result) {
            is Success -> {
                serviceAction = result.result
                PendingActionCoordinatorRefreshResult.Status.Success(serviceAction.pendingStatus)
            }

            is Failure -> {
                serviceAction = null
                PendingActionCoordinatorRefreshResult.Status.Error(result.error)
            }
        }
        return PendingActionCoordinatorRefreshResult(status, serviceAction)
    }

    /**
     * Sends the new special mode as a pending action guarded by pVTSSPECIAL_MODES_ALT, and the
     * factory throws InsufficientPermissionsException unless isSpecialModeAllowed holds. That
     * check also needs a loaded report in the ATTENDANCE state. securePIN goes to
     * performPendingActionRequest and comes back as securePin in the factory.
     */
    fun setSpecialMode(
        specialMode: SpecialMode,
        securePIN: String?,
        completionHandler: CompletionHandler? = WorkerHandler,
        completion: (Result<*, MBBError>) -> Unit,
    ) {
        performPendingActionRequestWithSecurePin<VehicleTrackingAction>(
            operationId = OperationId.P_VTSSPECIALMODES,
            securePIN = securePIN,
            createRequest = { mbbConnector, operationList, securePin ->
                if (!isSpecialModeAllowed) {
                    throw InsufficientPermissionsException(
                        vehicle.vin,
                        serviceId,
                        OperationId.P_VTSSPECIALMODES,
                    )
                }
                SetSpecialModeRequest(
                    mbbConnector,
                    operationList,
                    specialMode,
                    securePin,
                )
            },
            completionHandler = completionHandler,
            completion = completion,
        )
    }

    /**
     * Pending actions are added onto the base class JSON, which gives the shape that deserialize
     * reads back.
     */
    override fun serialize(): JSONObject {
        return coordinator.serializePendingActions(super.serialize())
    }

    /**
     * Shut down the service.
     */
    override fun shutdown() {
        super.shutdown()

        observePushNotifications(pushNotificationListener)
    }

    // </editor-fold>
}
