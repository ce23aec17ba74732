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
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.util.reflect.typeInfo
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.ktor.connectedVehicleRequestConfig
import technology.cariad.cat.connectedvehicle.ktor.defaultJson
import technology.cariad.cat.connectedvehicle.ktor.toConnectedVehicleError
import technology.cariad.cat.connectedvehicle.ktor.urlVehicleV1
import technology.cariad.cat.connectedvehicle.tripstatistics.model.TripData
import technology.cariad.cat.connectedvehicle.tripstatistics.model.TripStatisticsResponseWrapper
import technology.cariad.cat.connectedvehicle.tripstatistics.model.TripType
import technology.cariad.cat.connectedvehicle.tripstatistics.requests.TripStatisticsResponse
import technology.cariad.cat.connectedvehicle.vehicleaction.OperationIdentifier
import technology.cariad.cat.ktor.request.sendCatRequest
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

class TripStatisticsRepositoryImplKtor(
    private val httpClientWrapper: HttpClientWrapper.Ktor
) : TripStatisticsRepository {

    override suspend fun getTripStatistics(
        tripType: TripType,
        fromDate: String?,
        toDate: String?,
        operationIdentifier: OperationIdentifier,
        vin: String,
        connector: ConnectedVehicle.Connector
    ): Result<TripStatisticsResponse> {
        // The configure lambda runs with the request builder as receiver, so `this` hands that
        // builder to the helper. Only the two listed status codes are accepted as responses, and
        // the operation name comes from the dotted form of the identifier.
        val result = httpClientWrapper.httpClient.sendCatRequest(
            typeInfo<TripStatisticsResponse>(),
            connectedVehicleRequestConfig(
                configure = { configureTripRequest(connector, vin, tripType, fromDate, toDate, this) },
                allowedHttpStatusCodes = setOf(HttpStatusCode.Companion.B(), HttpStatusCode.Companion.v()),
                operationName = operationIdentifier.toDottedName()
            )
        ) { response ->
            defaultJson.decodeFromString<TripStatisticsResponse?>(response.bodyAsText())
        }
        // On success exceptionOrNull gives null, so the early return wraps the value and
        // getOrThrow cannot throw here. Any other outcome falls through to map the error together
        // with the VIN.
        val error = result.exceptionOrNull() ?: return Success(result.getOrThrow())
        return Failure(error.toConnectedVehicleError(vin))
    }

    /**
     * Follows the same send, decode and error-mapping path as getTripStatistics. The only
     * differences are the latest-trip URL and the decoded type, a wrapper of TripData.
     */
    override suspend fun getLatestTripStatistics(
        tripType: TripType,
        operationIdentifier: OperationIdentifier,
        vin: String,
        connector: ConnectedVehicle.Connector
    ): Result<TripStatisticsResponseWrapper<TripData>> {
        val result = httpClientWrapper.httpClient.sendCatRequest(
            typeInfo<TripStatisticsResponseWrapper<TripData>>(),
            connectedVehicleRequestConfig(
                configure = { configureLatestTripRequest(connector, vin, tripType, this) },
                allowedHttpStatusCodes = setOf(HttpStatusCode.Companion.B(), HttpStatusCode.Companion.v()),
                operationName = operationIdentifier.toDottedName()
            )
        ) { response ->
            defaultJson.decodeFromString<TripStatisticsResponseWrapper<TripData>?>(response.bodyAsText())
        }
        val error = result.exceptionOrNull() ?: return Success(result.getOrThrow())
        return Failure(error.toConnectedVehicleError(vin))
    }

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
            httpRequestBuilder.method = HttpMethod.Companion.c()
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
            httpRequestBuilder.method = HttpMethod.Companion.c()
            httpRequestBuilder.url(connector.urlVehicleV1() + "/trips/$vin/$tripType/last")
        }
    }
}
