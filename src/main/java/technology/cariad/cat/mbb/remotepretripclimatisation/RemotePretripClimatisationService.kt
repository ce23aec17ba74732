/*
 * Runs remote pre-trip climatisation for one vehicle: it works out which heater sources the
 * vehicle's permitted operations allow, sends start and stop requests as pending actions that can
 * need a secure PIN, and fetches the climatisation report. Pending actions are finished either by
 * polling their status or by push notifications matched on action id, and valid notifications also
 * trigger a report reload. Creating the service registers its push listener, and shutdown must be
 * called to remove it. serialize and restore round-trip the report and the pending actions through
 * one JSON object.
 */
package technology.cariad.cat.mbb.remotepretripclimatisation

import technology.cariad.cat.utility.error.ofReason
import technology.cariad.cat.mbb.pendingaction.performPendingActionRequestWithOperationListAndSecurePIN
import technology.cariad.cat.mbb.sendOptionalReportRequest
import org.json.JSONObject
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.mbb.subscribePushNotifications
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.ServiceWithReport
import technology.cariad.cat.mbb.ServiceWithReportAndPendingAction
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.exceptions.contextWithVehicleIdentifier
import technology.cariad.cat.mbb.exceptions.withOperationId
import technology.cariad.cat.mbb.exceptions.withServiceId
import technology.cariad.cat.mbb.getOperation
import technology.cariad.cat.mbb.isOperationPermitted
import technology.cariad.cat.mbb.observePushNotifications
import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinatorRefreshResult
import technology.cariad.cat.mbb.pendingaction.performPendingActionRequestWithSecurePin
import technology.cariad.cat.mbb.pendingaction.pendingActionFinishedStatus
import technology.cariad.cat.mbb.push.MBBPushNotification
import technology.cariad.cat.mbb.push.MbbVehiclePushNotificationReceivedListener
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.mbb.sendRequest
import technology.cariad.cat.mbb.sendRequestSuspend
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.completion.postOnFunction
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.withReason
import technology.cariad.cat.utility.error.withVin
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.result.convert
import technology.cariad.cat.utility.worker.WorkerHandler

class RemotePretripClimatisationService(vehicle: Vehicle, reportResult: LoadableResult<RemotePretripClimatisationReport>?) :
    ServiceWithReportAndPendingAction<RemotePretripClimatisationReport, RemotePretripClimatisationAction>(
        serviceId = ServiceId.rclima,
        vehicle = vehicle,
        reportResult = reportResult
    ) {

    /**
     * Kept in a field so that the very same instance is passed to both observePushNotifications
     * and observePushNotifications; it is declared above the init block, so it is already
     * set when init runs.
     */
    private val pushNotificationListener = PushNotificationListener()

    companion object {

        private const val TAG = "mbbconnector"

        // Rebuilds a service from one JSON object: the constructor restores the report, then the
        // pending actions are read from the same object into the coordinator, which only exists
        // once the service has been constructed.
        internal fun restore(vehicle: Vehicle, jsonObject: JSONObject?): RemotePretripClimatisationService {
            val service = RemotePretripClimatisationService(
                vehicle,
                ServiceWithReport.restoreReport(jsonObject, RemotePretripClimatisationReport.Deserializer)
            )
            service.coordinator.deserializeAndStartPendingActions(
                jsonObject, RemotePretripClimatisationAction
            )
            return service
        }
    }

    init {
        // Registers on every construction, including restore, so every instance needs a matching
        // shutdown to unregister.
        subscribePushNotifications(pushNotificationListener)
    }

    override val operationId: OperationId
        get() = OperationId.G_STATUS

    /**
     * One electric permission yields two sources, AUTOMATIC and ELECTRIC, while the auxiliary
     * permission adds AUXILIARY. For example, only pStartClimaAu permitted gives [AUXILIARY], and
     * neither permitted gives an empty list, so despite the nullable type the result is never
     * null.
     */
    val heaterSources: List<HeaterSource>?
        get() {
            val sources = ArrayList<HeaterSource>()

            if (isOperationPermitted(operationId = OperationId.P_START_CLIMA_EL)) {
                sources.add(HeaterSource.AUTOMATIC)
                sources.add(HeaterSource.ELECTRIC)
            }
            if (isOperationPermitted(operationId = OperationId.P_START_CLIMA_AU)) {
                sources.add(HeaterSource.AUXILIARY)
            }

            return sources.toList()
        }

    /**
     * Used to start climatisation: AUTOMATIC and AUXILIARY both resolve to pStartClimaAu and
     * ELECTRIC to pStartClimaEl, with expired operations still accepted. A missing operation
     * becomes InsufficientPermissions naming the operation that was asked for, and any other
     * source becomes InvalidParameters.
     */
    fun getOperationForHeater(heaterSource: HeaterSource): Result<OperationList.Service.Operation, MBBError> =
        when (heaterSource) {
            HeaterSource.AUTOMATIC, HeaterSource.AUXILIARY ->
                getOperation(operationId = OperationId.P_START_CLIMA_AU)
                    ?.let { Success(it) }
                    ?: Failure(
                        MBBError.InsufficientPermissions(
                            ContextualizedErrorContext.contextWithVehicleIdentifier(vehicle.vin)
                                .withVin(vehicle.vin)
                                .withServiceId(serviceId)
                                .withOperationId(OperationId.P_START_CLIMA_AU)
                        )
                    )

            HeaterSource.ELECTRIC ->
                getOperation(operationId = OperationId.P_START_CLIMA_EL)
                    ?.let { Success(it) }
                    ?: Failure(
                        MBBError.InsufficientPermissions(
                            ContextualizedErrorContext.contextWithVehicleIdentifier(vehicle.vin)
                                .withVin(vehicle.vin)
                                .withServiceId(serviceId)
                                .withOperationId(OperationId.P_START_CLIMA_EL)
                        )
                    )

            else -> Failure(
                MBBError.InvalidParameters(ContextualizedErrorContext.ofReason("Heater source not supported."))
            )
        }

    /**
     * Despite its name, a success carries the resolved operation's securityLevel rather than its
     * id. A failure is passed through unchanged via convert.
     */
    fun getOperationIdResult(heaterSource: HeaterSource): Result<*, MBBError> =
        when (val result = getOperationForHeater(heaterSource)) {
            is Success -> Success(result.result.securityLevel)
            is Failure -> result.convert<Any?, MBBError>()
        }

    val isAuxiliaryAvailable: Boolean
        get() = isOperationPermitted(operationId = OperationId.P_START_CLIMA_AU)

    val isElectricAvailable: Boolean
        get() = isOperationPermitted(operationId = OperationId.P_START_CLIMA_EL)

    /**
     * Unlike getOperationForHeater, this maps AUTOMATIC to pStartClimaEl together with ELECTRIC
     * and leaves ignoreExpired at its default. The error cases follow the same pattern, but here
     * the rejected source is named in the InvalidParameters reason.
     */
    fun getOperationForControl(heaterSource: HeaterSource): Result<OperationList.Service.Operation, MBBError> =
        when (heaterSource) {
            HeaterSource.AUTOMATIC, HeaterSource.ELECTRIC ->
                getOperation(operationId = OperationId.P_START_CLIMA_EL)
                    ?.let { Success(it) }
                    ?: Failure(
                        MBBError.InsufficientPermissions(
                            ContextualizedErrorContext.contextWithVehicleIdentifier(vehicle.vin)
                                .withVin(vehicle.vin)
                                .withServiceId(serviceId)
                                .withOperationId(OperationId.P_START_CLIMA_EL)
                        )
                    )

            HeaterSource.AUXILIARY ->
                getOperation(operationId = OperationId.P_START_CLIMA_AU)
                    ?.let { Success(it) }
                    ?: Failure(
                        MBBError.InsufficientPermissions(
                            ContextualizedErrorContext.contextWithVehicleIdentifier(vehicle.vin)
                                .withVin(vehicle.vin)
                                .withServiceId(serviceId)
                                .withOperationId(OperationId.P_START_CLIMA_AU)
                        )
                    )

            else ->
                Failure(
                    MBBError.InvalidParameters(
                        ContextualizedErrorContext.ofReason("Heater source $heaterSource not supported.")
                    )
                )
        }

    /**
     * Hands the request to the shared secure-PIN pending-action helper. The lambda builds the
     * ActionRequest from the connector, operation list and PIN the helper supplies, while the
     * action type, operation id and settings come from this call. Settings default to null, which
     * is what stop uses.
     */
    fun executeAction(
        actionType: RemotePretripClimatisationActionType,
        operationId: OperationId,
        climaterSettings: ClimaterSettings? = null,
        securePIN: String?,
        completionHandler: CompletionHandler?,
        completion: (MBBError?) -> Unit
    ) {
        performPendingActionRequestWithOperationListAndSecurePIN(
            operationId = operationId,
            securePIN = securePIN,
            completionHandler = completionHandler,
            completion = completion,
            requestBuilder = { mbbConnector, operationList, securePin ->
                ActionRequest(
                    mbbConnector,
                    operationList,
                    actionType,
                    operationId,
                    climaterSettings,
                    securePin
                )
            },
        )
    }

    /**
     * Maps one status request into a coordinator refresh result: a returned action gives Success
     * with its state plus the updated action, a successful but empty reply means the action is
     * gone (Vanished), and a failed request gives Error carrying the request's error.
     */
    override suspend fun refreshPendingAction(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        pendingAction: RemotePretripClimatisationAction
    ): PendingActionCoordinatorRefreshResult<RemotePretripClimatisationAction> {
        val statusOfPendingAction = sendRequestSuspend(
            RemotePretripClimatisationActionStatusRequest(
                mbbConnector = mbbConnector,
                operationList = operationList,
                action = pendingAction
            )
        )

        return when (statusOfPendingAction) {
            is Success -> {
                val actionResult: RemotePretripClimatisationAction? = statusOfPendingAction.result
                if (actionResult != null) {
                    PendingActionCoordinatorRefreshResult(
                        actionResult.pendingStatus?.let { PendingActionCoordinatorRefreshResult.Status.Success(it) } ?: PendingActionCoordinatorRefreshResult.Status.Vanished,
                        actionResult
                    )
                } else {
                    PendingActionCoordinatorRefreshResult(
                        PendingActionCoordinatorRefreshResult.Status.Vanished,
                        null
                    )
                }
            }
            is Failure -> {
                PendingActionCoordinatorRefreshResult(
                    PendingActionCoordinatorRefreshResult.Status.Error(statusOfPendingAction.error),
                    null
                )
            }
        }
    }

    /**
     * Needs a heater source in the settings. The operation found by getOperationForHeater supplies
     * the operation id for the request; for example, ELECTRIC sends under pStartClimaEl and
     * AUTOMATIC under pStartClimaAu.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun startClimatisation(
        climaterSettings: ClimaterSettings,
        securePIN: String? = null,
        completionHandler: CompletionHandler? = WorkerHandler,
        completion: (MBBError?) -> Unit
    ) {
        val heaterSource = climaterSettings.heaterSource
        if (heaterSource != null) {
            when (val operationResult = getOperationForHeater(heaterSource = heaterSource)) {
                is Success -> executeAction(
                    RemotePretripClimatisationActionType.START_CLIMATISATION,
                    operationResult.result.id,
                    climaterSettings,
                    securePIN,
                    completionHandler,
                    completion
                )
                is Failure -> completionHandler.postOnFunction {
                    // Resolution errors never reach the network; they are posted to completion
                    // through the given handler, which defaults to WorkerHandler.
                    completion(operationResult.error)
                }
            }
        } else {
            // A null heater source is rejected before any operation lookup.
            val error = MBBError.InvalidParameters(ContextualizedErrorContext.ofReason("Heater source not set."))
            completionHandler.postOnFunction {
                completion(error)
            }
        }
    }

    /**
     * Stopping always uses pStopAlt, whichever heater source was started, and sends no settings
     * and no PIN.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun stopClimatisation(
        completionHandler: CompletionHandler? = WorkerHandler,
        completion: (MBBError?) -> Unit
    ) {
        return executeAction(
            RemotePretripClimatisationActionType.STOP_CLIMATISATION,
            OperationId.P_STOP_ALT,
            securePIN = null,
            completionHandler = completionHandler,
            completion = completion
        )
    }

    override fun fetchReport(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        resultHandler: (Result<RemotePretripClimatisationReport, MBBError>) -> Unit
    ) {
        // The result handler receives a nullable report, so a successful fetch may still carry no
        // report.
        sendOptionalReportRequest(
            SettingsAndStatusRequest(
                mbbConnector,
                operationList
            ), resultHandler
        )
    }

    /**
     * Operation used when polling job status for pending actions.
     */
    override val pendingActionOperationId: OperationId
        get() = OperationId.G_JOBSTATUS_ALT

    override fun serialize(): JSONObject =
        super.serialize().let { coordinator.serializePendingActions(it) }

    override fun shutdown() {
        super.shutdown()
        // Unregisters the listener instance registered in init; without this the service keeps
        // receiving notifications after shutdown.
        observePushNotifications(pushNotificationListener)
    }

    /**
     * Inner class so it can reach the service's coordinator, vehicle and reloadReport.
     */
    private inner class PushNotificationListener : MbbVehiclePushNotificationReceivedListener {
        /**
         * Service id and VIN are read once when the listener is created.
         */
        override val serviceId: ServiceId = this@RemotePretripClimatisationService.serviceId
        override val vin = this@RemotePretripClimatisationService.vehicle.vin

        override fun accepts(pushNotification: MBBPushNotification<*>): Boolean {
            // Adds nothing to the interface's default filtering.
            return super.accepts(pushNotification)
        }

        override suspend fun onPushNotification(pushNotification: MBBPushNotification<*>) {
            // A notification of another type is logged and dropped without reloading the report.
            if (pushNotification !is RemotePretripClimatisationPushNotification) {
                Logger.info(
                    TAG,
                    message = { buildWrongNotificationMessage(pushNotification) }
                )
                return
            }

            // Stays true when the notification has no state or no action id. It turns false when
            // no pending action matches the id, and also when a match exists but the updated state
            // maps to no finished status, because the inner let then yields null and falls through
            // to run. Both cases log the same message.
            var notificationHandled = true
            // The matched action is copied with the notified state and detail, and the coordinator
            // finishes it only when pendingActionFinishedStatus reports a finished status.
            pushNotification.state?.let { jobStatus ->
                pushNotification.actionId?.let { actionId ->
                    val coordinator = this@RemotePretripClimatisationService.coordinator
                    // Only a finished action is handed back to the coordinator
                    coordinator.findPendingActionById(
                        id = actionId
                    )?.copy(
                        state = jobStatus
                    )?.let { updatedAction ->
                        updatedAction.pendingActionFinishedStatus?.let { finishedStatus ->
                            coordinator.fulfill(updatedAction, finishedStatus)
                        }
                    } ?: run {
                        notificationHandled = false
                    }
                } ?: Logger.info(
                    TAG,
                    message = { buildNoActionIdMessage(pushNotification) }
                )
            }

            if (!notificationHandled) {
                // The message is passed as a lambda, so the string is built only when the logger
                // invokes it.
                Logger.info(
                    TAG,
                    message = { buildNoPendingActionMessage(pushNotification) }
                )
            }

            // The reload depends only on validity, so it also happens when no pending action
            // matched.
            if (pushNotification.isValid()) {
                this@RemotePretripClimatisationService.reloadReport()
            }
        }

        /**
         * The cast holds because this is only called after the type check at the top of
         * onMbbPushNotificationReceived.
         */
        private fun buildNoPendingActionMessage(pushNotification: MBBPushNotification<*>) =
            "onMbbPushNotificationReceived(): No pending action found matching the action Id " +
                (pushNotification as RemotePretripClimatisationPushNotification).actionId +
                " -> Ignore."

        /**
         * Used when a notification has a state but no action id.
         */
        private fun buildNoActionIdMessage(pushNotification: MBBPushNotification<*>) =
            "onMbbPushNotificationReceived(): No valid action Id found in " +
                "$pushNotification" +
                " -> Ignore."

        /**
         * Used for notifications that are not RemotePretripClimatisationPushNotification.
         */
        private fun buildWrongNotificationMessage(pushNotification: MBBPushNotification<*>) =
            "onMbbPushNotificationReceived(): Received wrong push notification $pushNotification"
    }
}
