/*
 * Keeps the vehicle's last known parked location as a report and tracks car-finder actions until
 * they finish. A full report comes from FindCarRequest and is checked by handleFindCarResult.
 * Pending actions are polled through CarFinderActionStatusRequest, and a finished action writes
 * its location into the same report proxy. The report and the pending actions are saved by
 * serialize and rebuilt by restore, so both must agree on one JSON object. Car-finder pushes are
 * only logged, so new locations arrive only through fetching and polling.
 */
package technology.cariad.cat.mbb.carfinder

import org.json.JSONObject
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.ServiceWithReport
import technology.cariad.cat.mbb.ServiceWithReportAndPendingAction
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.observePushNotifications
import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinatorRefreshResult
import technology.cariad.cat.mbb.pendingaction.PendingStatus
import technology.cariad.cat.mbb.push.MBBPushNotification
import technology.cariad.cat.mbb.push.MbbVehiclePushNotificationReceivedListener
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.mbb.sendRequestSuspend
import technology.cariad.cat.mbb.sendRequestWithResult
import technology.cariad.cat.mbb.subscribePushNotifications
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.result.convert

/**
 * report may be null or a restored value. It becomes the reportProxy that both fetchReport results
 * and finished pending actions write into.
 */
class CarFinderService(vehicle: Vehicle, report: LoadableResult<CarFinderLocation>?) :
    ServiceWithReportAndPendingAction<CarFinderLocation, CarFinderAction>(
        serviceId = ServiceId.carFinder,
        vehicle = vehicle,
        reportResult = report
    ) {
    override val operationId: OperationId
        get() = OperationId.FIND_CAR

    override val pendingActionOperationId: OperationId
        get() = OperationId.FIND_CAR

    /**
     * Declared above the init block, so the listener already exists when init subscribes it. Kept
     * as a field so shutdown can pass the same instance.
     */
    val pushNotificationListener = PushNotificationListener()

    init {
        subscribePushNotifications(pushNotificationListener)
    }

    companion object {
        /**
         * Rebuilds the report first and then loads the pending actions into the new instance's
         * coordinator. Both are read from the one JSON object that serialize writes.
         */
        fun restore(vehicle: Vehicle, serialized: JSONObject): CarFinderService {
            return CarFinderService(
                vehicle,
                ServiceWithReport.restoreReport(serialized, CarFinderLocation.Deserializer)
            )
                .apply { coordinator.deserializeAndStartPendingActions(serialized, CarFinderAction) }
        }

        /**
         * Passes the result on, turning a location with an invalid coordinate into a failure.
         */
        internal fun handleFindCarResult(
            function: (Result<CarFinderLocation, MBBError>) -> Unit,
            request: FindCarRequest,
            result: Result<CarFinderLocation?, MBBError>
        ) {
            when (result) {
                is Success -> {
                    val location = result.result
                    // A Success that carries null means there is no stored position; the report
                    // then gets ResourceGone and keeps no value. A location whose coordinate is
                    // not valid becomes InvalidCoordinate, which carries the request's
                    // errorContext.
                    function.invoke(
                        if (location == null) {
                            Failure(MBBError.ResourceGone(request.errorContext))
                        } else if (!location.coordinate.isValid) {
                            Failure(
                                MBBError.CarFinder(CarFinderError.InvalidCoordinate(
                                    location.coordinate,
                                    request.errorContext
                                ))
                            )
                        } else {
                            Success(location)
                        }
                    )
                }

                is Failure -> {
                    // Failures skip the coordinate check and reach the handler unchanged.
                    function.invoke(Failure(result.error))
                }
            }
        }
    }

    override fun serialize(): JSONObject {
        // The base serialization, which holds the report, is built first. The coordinator then
        // adds the pending actions to it, in the same layout that restore reads back.
        return coordinator.serializePendingActions(super.serialize())
    }

    override fun shutdown() {
        super.shutdown()
        observePushNotifications(pushNotificationListener)
    }

    /**
     * Polls one pending action. A failed request returns Error with a null pendingAction. An
     * invalid coordinate also returns Error, but still hands back the fetched action.
     */
    override suspend fun refreshPendingAction(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        pendingAction: CarFinderAction
    ): PendingActionCoordinatorRefreshResult<CarFinderAction> {

        val request = CarFinderActionStatusRequest(
            mbbConnector = mbbConnector,
            operationList = operationList,
            action = pendingAction
        )

        return when (val recentActionResult = sendRequestSuspend(request)) {
            is Failure -> {
                PendingActionCoordinatorRefreshResult(
                    status = PendingActionCoordinatorRefreshResult.Status.Error(recentActionResult.error),
                    updatedAction = null
                )
            }

            is Success -> {
                val recentAction = recentActionResult.result
                val coordinate = recentAction.location
                // This check runs before the status switch. So an invalid location never reaches
                // the report, even when the action is FINISHED.
                if (coordinate != null && !coordinate.coordinate.isValid) {
                    return PendingActionCoordinatorRefreshResult(
                        status = PendingActionCoordinatorRefreshResult.Status.Error(
                            MBBError.CarFinder(
                                CarFinderError.InvalidCoordinate(
                                    coordinate.coordinate,
                                    request.errorContext
                                )
                            )
                        ),
                        updatedAction = recentAction
                    )
                }

                // A null status maps to Vanished. Only FINISHED writes to the report, so a
                // FINISHED action with a null location writes null. Other statuses give Success
                // and leave the report untouched.
                val refreshStatus = when (val status = recentAction.pendingStatus) {
                    null -> PendingActionCoordinatorRefreshResult.Status.Vanished
                    PendingStatus.FINISHED -> {
                        // A finished action without a location leaves the report as it is.
                        coordinate?.let { reportProxy.write(it) }
                        PendingActionCoordinatorRefreshResult.Status.Success(status)
                    }

                    else -> PendingActionCoordinatorRefreshResult.Status.Success(status)
                }

                PendingActionCoordinatorRefreshResult(
                    status = refreshStatus,
                    updatedAction = recentAction
                )
            }
        }
    }

    override fun fetchReport(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        resultHandler: (Result<CarFinderLocation, MBBError>) -> Unit
    ) {
        // The request object is kept so that its errorContext can be attached if the coordinate
        // check fails.
        val request = FindCarRequest(mbbConnector, operationList)
        sendRequestWithResult(request) { result ->
            handleFindCarResult(resultHandler, request, result)
        }
    }

    inner class PushNotificationListener : MbbVehiclePushNotificationReceivedListener {
        /**
         * Both values are copied from the enclosing service and its vehicle when the listener is
         * built.
         */
        override val serviceId: ServiceId = this@CarFinderService.serviceId
        override val vin: String = vehicle.vin

        /**
         * Car-finder pushes are logged at debug level and otherwise ignored. Any other push type
         * is logged at info level as wrong. Nothing here writes to the report.
         */
        override suspend fun onPushNotification(pushNotification: MBBPushNotification<*>) {
            if (pushNotification is CarFinderPushNotification) {
                Logger.debug("mbbconnector") { ignoredPushMessage(pushNotification) }
            } else {
                Logger.info("mbbconnector") { wrongPushMessage(pushNotification) }
            }
        }

        private fun ignoredPushMessage(notification: MBBPushNotification<*>) =
            "onMbbPushNotificationReceived(): CarFinderService push received and ignored $notification."

        private fun wrongPushMessage(notification: MBBPushNotification<*>) =
            "onMbbPushNotificationReceived(): Received wrong push notification $notification"
    }
}
