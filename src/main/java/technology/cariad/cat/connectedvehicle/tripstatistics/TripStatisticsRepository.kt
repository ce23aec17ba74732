/*
 * Declares the data access used by TripStatistics: two suspending fetches, one for a trip type's
 * history and one for its latest entry. Both return a Result whose success value may be null,
 * which TripStatistics replaces with empty data.
 */
package technology.cariad.cat.connectedvehicle.tripstatistics

import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.tripstatistics.model.TripData
import technology.cariad.cat.connectedvehicle.tripstatistics.model.TripStatisticsResponseWrapper
import technology.cariad.cat.connectedvehicle.tripstatistics.model.TripType
import technology.cariad.cat.connectedvehicle.tripstatistics.requests.TripStatisticsResponse
import technology.cariad.cat.connectedvehicle.vehicleaction.OperationIdentifier
import technology.cariad.cat.utility.result.Result

interface TripStatisticsRepository {
    /**
     * The date bounds are optional; TripStatistics always passes null for both.
     */
    suspend fun fetchAllTripStatistics(
        tripType: TripType,
        fromDate: String?,
        toDate: String?,
        operationIdentifier: OperationIdentifier,
        vin: String,
        connector: ConnectedVehicle.Connector
    ): Result<TripStatisticsResponse?, ConnectedVehicle.Error>

    suspend fun fetchLatestTripStatistics(
        tripType: TripType,
        operationIdentifier: OperationIdentifier,
        vin: String,
        connector: ConnectedVehicle.Connector
    ): Result<TripStatisticsResponseWrapper<TripData>?, ConnectedVehicle.Error>
}
