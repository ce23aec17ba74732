/*
 * Fetches a vehicle's software versions over Ktor and turns the outcome into a Result.
 * getLastVehicleSoftwareStatus sends the request through the wrapped client, and
 * buildVersionsRequest fills in the method, URL and language header. The response body is decoded
 * as JSON into LastVehicleSoftwareStatusResponse, and any error is converted, together with the
 * VIN, into a connected-vehicle error.
 */
package technology.cariad.cat.connectedvehicle.onlineremoteupdate

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.ktor.connectedVehicleRequest
import technology.cariad.cat.connectedvehicle.ktor.urlVehicleV3
import technology.cariad.cat.utility.result.Result

class OnlineRemoteUpdateRepositoryImplKtor(
    private val httpClientWrapper: HttpClientWrapper.Ktor
) : OnlineRemoteUpdateRepository {
    /**
     * Mutates the given builder in place; it is called from the request config's configure lambda,
     * which captures connector and vin from the caller.
     */
    private fun buildVersionsRequest(connector: ConnectedVehicle.Connector, vin: String, requestBuilder: HttpRequestBuilder) {
        requestBuilder.apply {
            method = HttpMethod.Get
            // The path hangs off the connector's v3 vehicle base URL, giving
            // .../vehiclesoftware/{vin}/versions.
            url("${connector.urlVehicleV3()}/vehiclesoftware/$vin/versions")
            header(HttpHeaders.AcceptLanguage, connector.languageTag)
        }
    }

    /**
     * NotFound is accepted besides OK, as a vehicle without a software status answers it.
     */
    override suspend fun getLastVehicleSoftwareStatus(
        vin: String,
        connector: ConnectedVehicle.Connector
    ): Result<LastVehicleSoftwareStatusResponse, ConnectedVehicle.Error> =
        httpClientWrapper.httpClient.connectedVehicleRequest<LastVehicleSoftwareStatusResponse>(
            requestIdentifier = OnlineRemoteUpdate.sharedOperationIdentifier.toDottedName(),
            expectedStatusCodes = setOf(HttpStatusCode.OK, HttpStatusCode.NotFound),
            vin = vin
        ) {
            buildVersionsRequest(connector, vin, this)
        }
}
