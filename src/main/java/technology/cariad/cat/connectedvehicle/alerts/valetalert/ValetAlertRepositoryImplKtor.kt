/*
 * Fetches a vehicle's valet alert configuration over Ktor. getConfiguration passes a builder block
 * to connectedVehicleRequest, applyValetsRequest sets that builder to a GET on the valets URL, and
 * the response is typed as ValetAlertConfigurationResponse.
 */
package technology.cariad.cat.connectedvehicle.alerts.valetalert

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.ktor.connectedVehicleRequest
import technology.cariad.cat.connectedvehicle.ktor.urlVehicleV1

/**
 * ktor implementation of [ValetAlertRepository].
 */
class ValetAlertRepositoryImplKtor (
    private val httpClientWrapper: HttpClientWrapper.Ktor,
) : ValetAlertRepository {
    /**
     * Both OK and Created count as accepted statuses, and the vin is given to
     * connectedVehicleRequest as well as placed in the URL.
     */
    override suspend fun fetchConfiguration(
        vin: String,
        connector: ConnectedVehicle.Connector
    ) = httpClientWrapper.httpClient.connectedVehicleRequest<ValetAlertConfigurationResponse?>(
        ValetAlert.configurationOperation.toDottedName(),
        setOf(
            HttpStatusCode.OK,
            HttpStatusCode.Created
        ),
        vin
    ) {
        applyValetsRequest(connector, vin, this)
    }

    private fun applyValetsRequest(
        connector: ConnectedVehicle.Connector,
        vin: String,
        requestBuilder: HttpRequestBuilder
    ) {
        requestBuilder.method = HttpMethod.Get
        // For vin "ABC" the path becomes the connector's urlVehicleV1 base followed by
        // "/alerts/ABC/valets".
        requestBuilder.url("${connector.urlVehicleV1()}/alerts/$vin/valets")
    }
}
