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
import io.ktor.util.reflect.typeInfo
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.ktor.connectedVehicleRequestBlock
import technology.cariad.cat.connectedvehicle.ktor.defaultJson
import technology.cariad.cat.connectedvehicle.ktor.toConnectedVehicleError
import technology.cariad.cat.connectedvehicle.ktor.urlVehicleV1
import technology.cariad.cat.ktor.request.sendCatRequest
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import io.ktor.client.statement.bodyAsText

class AntiTheftAlertRepositoryImplKtor(
    private val httpClientWrapper: HttpClientWrapper.Ktor
) : AntiTheftAlertRepository {

    override suspend fun getHistory(
        vin: String,
        connector: ConnectedVehicle.Connector
    ): Result<AntiTheftAlertHistoryResponse> {
        // Statuses 200 and 201 are passed as the success set, and request logging is tagged with
        // the AntiTheftAlert logger's domain.
        val response = httpClientWrapper.httpClient.sendCatRequest(
            typeInfo<AntiTheftAlertHistoryResponse>(),
            connectedVehicleRequestBlock(
                configuration = {
                    configureHistoryRequest(
                        connector,
                        vin,
                        this
                    )
                },
                successStatuses = setOf(HttpStatusCode.OK, HttpStatusCode.Created),
                loggingDomain = AntiTheftAlert.logger.domain
            )
        ) {
            // The body is read as text and decoded with the shared defaultJson settings;
            // decodeFromString throws if the body doesn't match the response shape.
            defaultJson.decodeFromString<AntiTheftAlertHistoryResponse>(bodyAsText())
        }

        // A success is rewrapped unchanged, while a failure is converted using the VIN so the
        // error names this vehicle.
        return response.fold(
            onSuccess = { Success(it) },
            onFailure = { Failure(it.toConnectedVehicleError(vin)) }
        )
    }

    private fun configureHistoryRequest(
        connector: ConnectedVehicle.Connector,
        vin: String,
        builder: HttpRequestBuilder
    ) {
        builder.method = HttpMethod.Get
        // The VIN sits between transactionhistory and antitheftalarms under the connector's v1
        // vehicle base URL.
        builder.url("${urlVehicleV1(connector)}/transactionhistory/$vin/antitheftalarms")
    }
}
