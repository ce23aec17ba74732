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
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.util.reflect.typeInfo
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.ktor.ConnectedVehicleRequest
import technology.cariad.cat.connectedvehicle.ktor.defaultJson
import technology.cariad.cat.connectedvehicle.ktor.toConnectedVehicleError
import technology.cariad.cat.connectedvehicle.ktor.urlVehicleV1
import technology.cariad.cat.ktor.request.sendCatRequest
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success

class SpeedAlertRepositoryImplKtor(
    private val httpClientWrapper: HttpClientWrapper.Ktor
) : SpeedAlertRepository {

    /**
     * Runs inside the request lambda given to ConnectedVehicleRequest, so each call builds its URL
     * from the connector's vehicle v1 base followed by the alerts path for the given VIN.
     */
    private fun HttpRequestBuilder.configureSpeedAlertsRequest(
        connectorType: ConnectedVehicle.Connector,
        vin: String
    ) {
        method = HttpMethod.Get
        url(urlVehicleV1(connectorType = connectorType) + "/alerts/${vin}/speedalerts")
    }

    /**
     * Both 200 and 204 count as success. The body is decoded only for a status in that set, and
     * every thrown error lands in onFailure.
     */
    override suspend fun getSpeedAlertConfiguration(
        connectorType: ConnectedVehicle.Connector,
        vin: String
    ) = httpClientWrapper.httpClient.sendCatRequest(
        typeInfo<SpeedAlertConfigurationResponse>(),
        ConnectedVehicleRequest(
            requestBuilder = { configureSpeedAlertsRequest(connectorType, vin) },
            successStatusCodes = setOf(HttpStatusCode.OK, HttpStatusCode.NoContent),
            loggingId = SpeedAlert.identifiers.fetchConfig
        )
    ) { response ->
        val jsonBody = response.bodyAsText()
        // The type is given twice, once to typeInfo and once here, so both must stay the same when
        // the response model changes.
        defaultJson.decodeFromString<SpeedAlertConfigurationResponse>(jsonBody)
    }.fold(
        onSuccess = { Success(it) },
        onFailure = { Failure(error = it.toConnectedVehicleError(vin = vin)) }
    )
}
