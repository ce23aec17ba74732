/*
 * Implements the repository over the Ktor client held by HttpClientWrapper. Each method passes
 * connectedVehicleRequest a function name, the accepted status codes and the VIN, plus a builder
 * block. The block calls a companion helper that fills in the GET request. The generic argument of
 * connectedVehicleRequest sets the payload type of the returned Result.
 */
package technology.cariad.cat.connectedvehicle.vehicle

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.ConnectedVehicleError
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.ktor.connectedVehicleRequest
import technology.cariad.cat.connectedvehicle.ktor.urlVehicleV1
import technology.cariad.cat.connectedvehicle.vehicleaction.GetPendingRequestsResponse
import technology.cariad.cat.connectedvehicle.vehiclestatus.CapabilityStatusJob
import technology.cariad.cat.connectedvehicle.vehiclestatus.SelectiveVehicleStatus
import technology.cariad.cat.utility.result.Result

class VehicleRepositoryImplKtor(
    private val httpClientWrapper: HttpClientWrapper.Ktor
) : VehicleRepository {

    override suspend fun loadPendingRequests(
        connector: ConnectedVehicle.Connector,
        vin: String
    ): Result<GetPendingRequestsResponse?, ConnectedVehicleError> =
        httpClientWrapper.httpClient.connectedVehicleRequest<GetPendingRequestsResponse?>(
            requestIdentifier = "ConnectedVehicle.getPendingRequests",
            expectedStatusCodes = setOf(
                HttpStatusCode.OK,
                HttpStatusCode.NoContent
            ),
            vin = vin
        ) {
            // Inside the block, this is the HttpRequestBuilder, which is passed on so the helper
            // can set the method and URL.
            buildPendingRequestsRequest(connector, vin, this)
        }

    /**
     * Only one status code is accepted here, while loadPendingRequests accepts two.
     */
    override suspend fun loadSelectiveVehicleData(
        jobs: List<CapabilityStatusJob>,
        connector: ConnectedVehicle.Connector,
        vin: String
    ): Result<SelectiveVehicleStatus, ConnectedVehicleError> =
        httpClientWrapper.httpClient.connectedVehicleRequest<SelectiveVehicleStatus>(
            requestIdentifier = "ConnectedVehicle.getSelectiveVehicleStatus",
            expectedStatusCodes = setOf(
                HttpStatusCode.OK,
            ),
            vin = vin
        ) {
            buildSelectiveStatusRequest(connector, vin, jobs, this)
        }

    private companion object {

        fun buildPendingRequestsRequest(
            connector: ConnectedVehicle.Connector,
            vin: String,
            builder: HttpRequestBuilder
        ) {
            builder.method = HttpMethod.Get
            // The path is built by plain string concatenation, so a VIN of "ABC" gives
            // urlVehicleV1() followed by "/vehicles/ABC/pendingrequests".
            builder.url(connector.urlVehicleV1() + "/vehicles/" + vin + "/pendingrequests")
        }

        /**
         * Builds the selective-status request in the same way as the pending-requests one, but
         * adds a language header and the job list. If jobs is empty, joinToString yields an empty
         * string, so the jobs parameter is still sent with no value.
         */
        fun buildSelectiveStatusRequest(
            connector: ConnectedVehicle.Connector,
            vin: String,
            jobs: List<CapabilityStatusJob>,
            builder: HttpRequestBuilder
        ) {
            builder.method = HttpMethod.Get
            builder.url(connector.urlVehicleV1() + "/vehicles/" + vin + "/selectivestatus")
            // append adds connector.languageTag to any Accept-Language values already on the
            // builder rather than replacing them.
            builder.headers.append("Accept-Language", connector.languageTag)
            // Requested jobs are sent as one comma-separated query parameter
            builder.parameter("jobs", jobs.joinToString(",") { it.value })
        }
    }
}
