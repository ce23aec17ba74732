/*
 * Requests a remote diagnosis for one vehicle by sending a POST to the connector's vehicle API and
 * decoding the reply as a Diagnose, with HTTP 202 Accepted as the only expected status.
 */
package technology.cariad.cat.connectedvehicle.remotediagnostics

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.ktor.connectedVehicleRequest
import technology.cariad.cat.connectedvehicle.ktor.urlVehicleV1

class RemoteDiagnosticsRepositoryImplKtor(
    private val httpClientWrapper: HttpClientWrapper.Ktor
) : RemoteDiagnosticsRepository {
    /**
     * The RemoteDiagnostics operation identifier names the request.
     */
    override suspend fun fetchDiagnostics(
        vin: String,
        connector: ConnectedVehicle.Connector
    ) = httpClientWrapper.httpClient.connectedVehicleRequest<Diagnose>(
        vin = vin,
        requestIdentifier = RemoteDiagnostics.operationIdentifier.toDottedName(),
        block = { buildDiagnoseRequest(connector = connector, vin = vin) },
        expectedStatusCodes = setOf(HttpStatusCode.Accepted)
    )

    private fun HttpRequestBuilder.buildDiagnoseRequest(
        connector: ConnectedVehicle.Connector,
        vin: String
    ) {
        method = HttpMethod.Post
        // The VIN goes into the path after the connector's versioned vehicle base URL.
        url("${connector.urlVehicleV1()}/odis/$vin/diagnose")
        // The connector's languageTag is sent as Accept-Language.
        headers.append("Accept-Language", connector.languageTag)
    }
}
