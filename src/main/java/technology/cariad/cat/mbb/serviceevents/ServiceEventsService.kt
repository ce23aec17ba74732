/*
 * Exposes a vehicle's active service events as a report-holding service and keeps that report
 * current from push notifications. It can start with a report result restored from JSON, or with
 * none. Fetching sends a GetServiceEventsRequest and passes the outcome to the caller's handler.
 * The listener is subscribed on construction and reloads the report when a valid service events
 * push arrives. shutdown runs the base shutdown and then passes the same listener to
 * observePushNotifications.
 */
package technology.cariad.cat.mbb.serviceevents

import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.mbb.exceptions.MBBError
import org.json.JSONObject
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.ServiceWithReport
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.observePushNotifications
import technology.cariad.cat.mbb.sendRequestWithResult
import technology.cariad.cat.mbb.subscribePushNotifications
import technology.cariad.cat.mbb.push.MBBPushNotification
import technology.cariad.cat.mbb.push.MbbVehiclePushNotificationReceivedListener
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.observing.LoadableResult

/**
 * The Service Events Service.
 *
 * Retrieves the active service events of the vehicle.
 */
class ServiceEventsService internal constructor(
    vehicle: Vehicle,
    reportResult: LoadableResult<ServiceEvents.Report>?
) : ServiceWithReport<ServiceEvents.Report>(
    serviceId = ServiceId.sto,
    vehicle = vehicle,
    reportResult = reportResult,
) {

    /**
     * Reloads the report when a service events push notification arrives.
     */
    val pushNotificationListener = PushNotificationListener()

    /**
     * Properties initialize in declaration order, so the listener already exists here; declaring
     * it below this block would subscribe an uninitialized value.
     */
    init {
        subscribePushNotifications(pushNotificationListener)
    }

    /**
     * Matches the operation id that GetServiceEventsRequest uses to look up its scope.
     */
    override val operationId: OperationId get() = OperationId.G_ACTIVEEVENTS

    override fun fetchReport(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        resultHandler: (Result<ServiceEvents.Report, MBBError>) -> Unit
    ) {
        // The handler receives the parsed report or the failure from sending or parsing.
        sendRequestWithResult(
            request = GetServiceEventsRequest(
                mbbConnector = mbbConnector,
                operationList = operationList
            ),
            resultHandler = resultHandler
        )
    }

    override fun shutdown() {
        // The base shutdown runs first, then the listener instance created in the constructor is
        // passed on.
        super.shutdown()
        observePushNotifications(pushNotificationListener)
    }

    /**
     * restore decodes through ServiceEvents.Report's Deserializer, so the stored report must use
     * the "activeEvents" layout that serialize writes.
     */
    companion object {

        /**
         * Restores a Service events service from the previously captured [serialized] state in the context of the given [vehicle].
         */
        fun restore(vehicle: Vehicle, serialized: JSONObject?): ServiceEventsService =
            ServiceEventsService(
                vehicle = vehicle,
                reportResult = ServiceWithReport.restoreReport(serialized, ServiceEvents.Report)
            )
    }

    /**
     * The push notification listener for the service events service.
     */
    inner class PushNotificationListener : MbbVehiclePushNotificationReceivedListener {
        /**
         * Read once from the outer vehicle when the listener is created.
         */
        override val vin: String = vehicle.vin

        override fun accepts(notification: MBBPushNotification<*>): Boolean {
            // Adds no filtering of its own beyond the interface's default check.
            return super.accepts(notification)
        }

        override suspend fun onPushNotification(pushNotification: MBBPushNotification<*>) {
            // The when has no else branch, so a ServiceEventsPushNotification that fails isValid
            // is silently dropped.
            when {
                // Notifications of another type are only logged and never trigger a reload.
                pushNotification !is ServiceEventsPushNotification -> Logger.info("mbbconnector") {
                    wrongNotificationMessage(
                        pushNotification
                    )
                }

                // The smart cast from the first branch allows isValid to be called here.
                pushNotification.isValid() -> {
                    reloadReport()
                }
            }
        }

        override val serviceId: ServiceId = ServiceId.sto

        private fun wrongNotificationMessage(notification: MBBPushNotification<*>): String =
            "onMbbPushNotificationReceived(): Received wrong push notification $notification"
    }
}
