/*
 * Fetches a vehicle's anti-theft alarm history over HTTP with the Ktor client. getHistory has
 * configureHistoryRequest fill in a GET request, sends it through the shared connected-vehicle
 * request block, decodes the JSON body, and turns any failure into a connected-vehicle error tied
 * to the given VIN.
 */
package technology.cariad.cat.connectedvehicle.antitheftalert

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.ktor.connectedVehicleRequest
import technology.cariad.cat.connectedvehicle.ktor.urlVehicleV1
import technology.cariad.cat.utility.result.Result

class AntiTheftAlertRepositoryImplKtor(
    private val httpClientWrapper: HttpClientWrapper.Ktor
) : AntiTheftAlertRepository {

    override suspend fun getHistory(
        vin: String,
        connector: ConnectedVehicle.Connector
    ): Result<AntiTheftAlertHistoryResponse, ConnectedVehicle.Error> =
        // Statuses 200 and 201 are accepted; a failure is converted using the VIN so the error
        // names this vehicle.
        httpClientWrapper.httpClient.connectedVehicleRequest<AntiTheftAlertHistoryResponse>(
            requestIdentifier = AntiTheftAlert.alertOperation.toDottedName(),
            expectedStatusCodes = setOf(HttpStatusCode.OK, HttpStatusCode.Created),
            vin = vin
        ) {
            configureHistoryRequest(connector, vin, this)
        }

    private fun configureHistoryRequest(
        connector: ConnectedVehicle.Connector,
        vin: String,
        builder: HttpRequestBuilder
    ) {
        builder.method = HttpMethod.Get
        // The VIN sits between transactionhistory and antitheftalarms under the connector's v1
        // vehicle base URL.
        builder.url("${connector.urlVehicleV1()}/transactionhistory/$vin/antitheftalarms")
    }
}
