/*
 * Fetches three kinds of predictive-maintenance data for one vehicle over Ktor: its status, its
 * service history and its active leads. Each public method passes the shared client's
 * connectedVehicleRequest a feature name, a set of accepted status codes and a builder lambda. It
 * then folds the outcome into a CatResult, turning any exception into a connected-vehicle error
 * tagged with the VIN. The private configure methods set the GET method, the URL built from the
 * connector and the Accept-Language header, and differ only in path. The class keeps no state
 * besides the client wrapper, so the calls are independent and can run in any order.
 */
package technology.cariad.cat.connectedvehicle.predictivemaintenance

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.ktor.connectedVehicleRequest
import technology.cariad.cat.connectedvehicle.ktor.urlVehicleV1
import technology.cariad.cat.utility.result.Result

class PredictiveMaintenanceRepositoryImplKtor(
    private val httpClientWrapper: HttpClientWrapper.Ktor
) : PredictiveMaintenanceRepository {
    /**
     * Both 200 OK and 204 No Content are accepted, and the response type is nullable, so a
     * successful result does not have to carry a body.
     */
    override suspend fun getStatus(
        vin: String,
        connector: ConnectedVehicle.Connector
    ): Result<PredictiveMaintenanceStatusResponse?, ConnectedVehicle.Error> =
        httpClientWrapper.httpClient.connectedVehicleRequest<PredictiveMaintenanceStatusResponse?>(
            PredictiveMaintenance.predictionStatusIdentifier.toDottedName(),
            setOf(HttpStatusCode.OK, HttpStatusCode.NoContent),
            vin
        ) {
            // Here this is the HttpRequestBuilder receiver of the lambda, handed on so the request
            // setup lives in its own method.
            configureStatusRequest(vin, connector, this)
        }

    private fun configureStatusRequest(
        vin: String,
        connector: ConnectedVehicle.Connector,
        requestBuilder: HttpRequestBuilder
    ) {
        requestBuilder.apply {
            method = HttpMethod.Get
            // For a VIN of ABC the path becomes base/predictions/ABC/status, where base comes from
            // urlVehicleV1 for the given connector.
            url("${connector.urlVehicleV1()}/predictions/$vin/status")
            // The language tag comes from the connector, so one repository serves callers with
            // different locales.
            headers.append(HttpHeaders.AcceptLanguage, connector.languageTag)
        }
    }

    override suspend fun getServiceHistory(
        vin: String,
        connector: ConnectedVehicle.Connector
    ): Result<PredictiveMaintenanceServiceHistoryResponse?, ConnectedVehicle.Error> =
        httpClientWrapper.httpClient.connectedVehicleRequest<PredictiveMaintenanceServiceHistoryResponse?>(
            PredictiveMaintenance.serviceHistoryIdentifier.toDottedName(),
            setOf(HttpStatusCode.OK, HttpStatusCode.NoContent),
            vin
        ) {
            configureServiceHistoryRequest(vin, connector, this)
        }

    private fun configureServiceHistoryRequest(
        vin: String,
        connector: ConnectedVehicle.Connector,
        requestBuilder: HttpRequestBuilder
    ) {
        requestBuilder.apply {
            method = HttpMethod.Get
            // Uses the same predictions prefix as the status request but ends in history.
            url("${connector.urlVehicleV1()}/predictions/$vin/history")
            headers.append(HttpHeaders.AcceptLanguage, connector.languageTag)
        }
    }

    override suspend fun getActiveLeads(
        vin: String,
        connector: ConnectedVehicle.Connector
    ): Result<ActiveLeadsResponse?, ConnectedVehicle.Error> =
        httpClientWrapper.httpClient.connectedVehicleRequest<ActiveLeadsResponse?>(
            PredictiveMaintenance.activeLeadsIdentifier.toDottedName(),
            setOf(HttpStatusCode.OK, HttpStatusCode.NoContent),
            vin
        ) {
            configureActiveLeadsRequest(vin, connector, this)
        }

    private fun configureActiveLeadsRequest(
        vin: String,
        connector: ConnectedVehicle.Connector,
        requestBuilder: HttpRequestBuilder
    ) {
        requestBuilder.apply {
            method = HttpMethod.Get
            // Unlike the other two requests, this path sits under active-leads with the VIN last,
            // not under predictions.
            url("${connector.urlVehicleV1()}/active-leads/$vin")
            headers.append(HttpHeaders.AcceptLanguage, connector.languageTag)
        }
    }
}
