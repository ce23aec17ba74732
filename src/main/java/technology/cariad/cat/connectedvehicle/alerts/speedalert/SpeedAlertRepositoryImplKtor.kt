/*
 * Fetches a vehicle's speed alert configuration with a GET request sent through the wrapped Ktor
 * client. A private builder extension sets the method and URL, and sendCatRequest runs it and
 * checks the status code. The response body is then decoded as JSON with the shared defaultJson
 * instance. The outcome is folded into the library's Success or Failure type, and any error is
 * converted to a connected-vehicle error tagged with the VIN.
 */
package technology.cariad.cat.connectedvehicle.alerts.speedalert

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.ktor.connectedVehicleRequest
import technology.cariad.cat.connectedvehicle.ktor.urlVehicleV1

class SpeedAlertRepositoryImplKtor(
    private val httpClientWrapper: HttpClientWrapper.Ktor
) : SpeedAlertRepository {

    /**
     * Runs inside the request lambda given to connectedVehicleRequest, so each call builds its URL
     * from the connector's vehicle v1 base followed by the alerts path for the given VIN.
     */
    private fun HttpRequestBuilder.configureSpeedAlertsRequest(
        connectorType: ConnectedVehicle.Connector,
        vin: String
    ) {
        method = HttpMethod.Get
        url(connectorType.urlVehicleV1() + "/alerts/${vin}/speedalerts")
    }

    /**
     * Both 200 and 204 count as success; a failure names this vehicle.
     */
    override suspend fun fetchSpeedAlertConfiguration(
        connector: ConnectedVehicle.Connector,
        vin: String
    ) = httpClientWrapper.httpClient.connectedVehicleRequest<SpeedAlertConfigurationResponse?>(
        requestIdentifier = SpeedAlert.identifier.toDottedName(),
        expectedStatusCodes = setOf(HttpStatusCode.OK, HttpStatusCode.NoContent),
        vin = vin
    ) { configureSpeedAlertsRequest(connector, vin) }
}
