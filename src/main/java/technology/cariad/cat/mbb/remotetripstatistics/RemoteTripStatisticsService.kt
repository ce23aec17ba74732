/*
 * Exposes the trip statistics operations of one vehicle: fetching trips in a date range and
 * deleting trips by id. Each call hands an operation id and a request factory to performOperation
 * or performEmptyOperation. Those supply the connector and operation list used to build
 * TripsRequest or DeleteTripsRequest, and deliver the Result through the given completion handler,
 * which is WorkerHandler by default. The service holds no state beyond its vehicle, so serialize
 * writes an empty object and create ignores the serialized data. Equality follows the VIN and the
 * service id.
 */
package technology.cariad.cat.mbb.remotetripstatistics

import technology.cariad.cat.mbb.sendOperationWithResult
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.mbb.exceptions.MBBError
import java.util.Date
import org.json.JSONObject
import technology.cariad.cat.httpclient.defaults.EmptyResult
import technology.cariad.cat.mbb.MBBService
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.isOperationPermitted
import technology.cariad.cat.mbb.sendOperationWithResult
import technology.cariad.cat.mbb.service
import technology.cariad.cat.mbb.sendOperation
import technology.cariad.cat.mbb.performOperation
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.ParameterId
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.worker.WorkerHandler

class RemoteTripStatisticsService internal constructor(
    override val vehicle: Vehicle,
) : MBBService {

    override val serviceId: ServiceId
        get() = ServiceId.tripStatistic

    /**
     * Check if the service is enabled via the service parameter, which is a second layer of checking if the service
     * should be functional for this service id. This check is done even if isEnabled returns true.
     */
    fun isEnabledByParameter(): Boolean {
        // The parameter counts as disabling only when its value is anything other than exactly
        // "1". A missing service, parameter or value falls through to true, so absence never
        // disables the service.
        service?.findParameter(ParameterId.heaterSourceSelectionAllowed)?.value?.let {
            return it == "1"
        }

        return true
    }

    /**
     * Check if the service is available, by currently available OperationList.
     */
    fun isOperationAvailable(): Boolean {
        return isOperationPermitted(operationId = OperationId.G_DATA_ALT)
    }

    /**
     * Requests trips during a certain time frame.
     *
     * @param type The type of the trip
     * @param from The start day of the time frame
     * @param to The end day of the time frame
     * @param completionHandler The completion handler
     * @param resultHandler The result handler
     *
     */
    @JvmOverloads
    fun requestTrips(type: TripType, from: Date, to: Date, completionHandler: CompletionHandler? = WorkerHandler, resultHandler: (Result<List<Trip>, MBBError>) -> Unit) {
        // Trips are read under G_DATA_ALT, the same operation that isOperationAvailable
        // checks.
        sendOperationWithResult(OperationId.G_DATA_ALT, completionHandler = completionHandler, resultHandler = resultHandler) { connector, operationList, _ ->
            TripsRequest(connector, operationList, type, from, to)
        }
    }

    /**
     * Deletes trips with a list of ids.
     *
     * @param idsToDelete The string list of ids to delete.
     * @param type The type of the trip
     * @param completionHandler The completion handler
     * @param completion The completion handler that returns the result.
     *
     */
    @JvmOverloads
    fun deleteTrips(idsToDelete: List<String>, type: TripType, completionHandler: CompletionHandler? = WorkerHandler, completion: (Result<EmptyResult, MBBError>) -> Unit) {
        // Deletion runs under G_DATA_ALT, matching DeleteTripsRequest's own operation id. Because
        // idsToDelete is non-null, this path always sends tripids rather than the delete-all
        // parameter.
        sendOperationWithResult(OperationId.G_DATA_ALT, completionHandler = completionHandler, resultHandler = completion) { connector, operationList, _ ->
            DeleteTripsRequest(connector, operationList, type, idsToDelete)
        }
    }

    override fun serialize(): JSONObject = JSONObject()

    companion object {

        internal fun create(vehicle: Vehicle, serialized: JSONObject?): RemoteTripStatisticsService {
            return RemoteTripStatisticsService(vehicle)
        }
    }

    override fun equals(other: Any?): Boolean {
        if(this === other) {
            return true
        }

        if(other !is RemoteTripStatisticsService) {
            return false
        }

        if(vehicle.vin != other.vehicle.vin) {
            return false
        }

        if(this.serviceId != other.serviceId) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        // Combines the same two fields that equals compares, VIN then service id, with the usual
        // 31 multiplier, so equal services hash equally.
        var result = vehicle.vin.hashCode()
        result = 31 * result + serviceId.hashCode()

        return result
    }

    override fun toString(): String {
        return "RemoteTripStatisticsService(serviceId=" + serviceId.rawValue + ", vehicle=" + vehicle.vin + ")"
    }
}
