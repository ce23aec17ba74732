/*
 * Fetches trip statistics for one vehicle over HTTP with Ktor, either for a trip type over an
 * optional date range or for only the latest trip. Each public method sends its request through
 * sendCatRequest, and a companion helper fills in the method, URL and query parameters. The body
 * is decoded from its text with defaultJson, and any error is turned into a connected-vehicle
 * error tied to the VIN. No state is kept between calls beyond the injected client wrapper.
 */
package technology.cariad.cat.connectedvehicle.tripstatistics

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.ktor.connectedVehicleRequest
import technology.cariad.cat.connectedvehicle.ktor.urlVehicleV1
import technology.cariad.cat.connectedvehicle.tripstatistics.model.TripData
import technology.cariad.cat.connectedvehicle.tripstatistics.model.TripStatisticsResponseWrapper
import technology.cariad.cat.connectedvehicle.tripstatistics.model.TripType
import technology.cariad.cat.connectedvehicle.tripstatistics.requests.TripStatisticsResponse
import technology.cariad.cat.connectedvehicle.vehicleaction.OperationIdentifier
import technology.cariad.cat.utility.result.Result

class TripStatisticsRepositoryImplKtor(
    private val httpClientWrapper: HttpClientWrapper.Ktor
) : TripStatisticsRepository {

    override suspend fun fetchAllTripStatistics(
        tripType: TripType,
        fromDate: String?,
        toDate: String?,
        operationIdentifier: OperationIdentifier,
        vin: String,
        connector: ConnectedVehicle.Connector
    ): Result<TripStatisticsResponse?, ConnectedVehicle.Error> =
        // Only the two listed status codes are accepted, and the request is named by the dotted
        // form of the identifier.
        httpClientWrapper.httpClient.connectedVehicleRequest<TripStatisticsResponse?>(
            requestIdentifier = operationIdentifier.toDottedName(),
            expectedStatusCodes = setOf(HttpStatusCode.OK, HttpStatusCode.NoContent),
            vin = vin
        ) { configureTripRequest(connector, vin, tripType, fromDate, toDate, this) }

    /**
     * Follows the same path as fetchAllTripStatistics. The only differences are the latest-trip
     * URL and the decoded type, a wrapper of TripData.
     */
    override suspend fun fetchLatestTripStatistics(
        tripType: TripType,
        operationIdentifier: OperationIdentifier,
        vin: String,
        connector: ConnectedVehicle.Connector
    ): Result<TripStatisticsResponseWrapper<TripData>?, ConnectedVehicle.Error> =
        httpClientWrapper.httpClient.connectedVehicleRequest<TripStatisticsResponseWrapper<TripData>?>(
            requestIdentifier = operationIdentifier.toDottedName(),
            expectedStatusCodes = setOf(HttpStatusCode.OK, HttpStatusCode.NoContent),
            vin = vin
        ) { configureLatestTripRequest(connector, vin, tripType, this) }

    companion object {
        /**
         * The path is the connector's vehicle base URL plus the VIN and the tripType's string
         * form. For example, vin "ABC" gives ".../trips/ABC/" followed by that trip type.
         */
        private fun configureTripRequest(
            connector: ConnectedVehicle.Connector,
            vin: String,
            tripType: TripType,
            fromDate: String?,
            toDate: String?,
            httpRequestBuilder: HttpRequestBuilder
        ) {
            httpRequestBuilder.method = HttpMethod.Get
            httpRequestBuilder.url(connector.urlVehicleV1() + "/trips/$vin/$tripType")
            // A query parameter is added only when its value is non-null. With fromDate set and
            // toDate null, only "from" is sent.
            fromDate?.let {
                httpRequestBuilder.parameter("from", it)
            }
            toDate?.let {
                httpRequestBuilder.parameter("to", it)
            }
        }

        /**
         * Appends "/last" to the same trip path and never adds date parameters.
         */
        private fun configureLatestTripRequest(
            connector: ConnectedVehicle.Connector,
            vin: String,
            tripType: TripType,
            httpRequestBuilder: HttpRequestBuilder
        ) {
            httpRequestBuilder.method = HttpMethod.Get
            httpRequestBuilder.url(connector.urlVehicleV1() + "/trips/$vin/$tripType/last")
        }
    }
}
