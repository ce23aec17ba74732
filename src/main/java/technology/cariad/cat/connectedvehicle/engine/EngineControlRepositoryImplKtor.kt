/*
 * Fetches engine status over HTTP with Ktor. getEngineStatus passes the shared
 * connectedVehicleRequest helper an operation id, the expected status codes and a request-building
 * lambda, and returns that helper's Result unchanged. The lambda sets the method, a per-vin URL
 * under the connector's vehicle v1 base, and the device id header.
 */
package technology.cariad.cat.connectedvehicle.engine

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.ConnectedVehicleError
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.ktor.connectedVehicleRequest
import technology.cariad.cat.connectedvehicle.ktor.setDeviceIdHeader
import technology.cariad.cat.connectedvehicle.ktor.urlVehicleV1
import technology.cariad.cat.utility.result.Result

class EngineControlRepositoryImplKtor(
    private val httpClientWrapper: HttpClientWrapper.Ktor
) : EngineControlRepository {

    override suspend fun getEngineStatus(
        deviceId: String,
        vin: String,
        connector: ConnectedVehicle.Connector
    ): Result<EngineControl.Data, ConnectedVehicleError> {

        // Response body is decoded as EngineControl.Data; failures are mapped to an error for this vin
        return httpClientWrapper.httpClient.connectedVehicleRequest<EngineControl.Data>(
            requestIdentifier = getOperationId(),
            expectedStatusCodes = setOf(HttpStatusCode.OK),
            vin = vin
        ) { getEngineStatusRequest(connector, vin, deviceId) }
    }

    private fun getOperationId(): String = EngineControl.dataIdentifier.toDottedName()

    /**
     * This is an extension on the builder that the helper passes in, so it only configures the
     * request and does not send it.
     */
    private fun HttpRequestBuilder.getEngineStatusRequest(
        connector: ConnectedVehicle.Connector,
        vin: String,
        deviceId: String,
    ) {
        method = HttpMethod.Get
        // The connector picks the base URL. For vin ABC123 the path appended to that base is
        // "/engine/ABC123/status".
        url(connector.urlVehicleV1() + "/engine/${vin}/status")
        setDeviceIdHeader(deviceId)
    }
}
