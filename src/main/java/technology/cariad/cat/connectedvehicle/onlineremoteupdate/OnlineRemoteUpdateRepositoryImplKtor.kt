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
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.util.reflect.typeInfo
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.ktor.ConnectedVehicleRequestConfig
import technology.cariad.cat.connectedvehicle.ktor.defaultJson
import technology.cariad.cat.connectedvehicle.ktor.toConnectedVehicleError
import technology.cariad.cat.connectedvehicle.ktor.urlVehicleV3
import technology.cariad.cat.ktor.request.sendCatRequest
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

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
            url("${urlVehicleV3(connector)}/vehiclesoftware/$vin/versions")
            header(HttpHeaders.AcceptLanguage, connector.languageTag)
        }
    }

    /**
     * getOrElse returns from the whole function on error, so only successful values reach let and
     * are rewrapped as Success. NotFound is passed as an allowed error code, and the device id is
     * read from OnlineRemoteUpdate.dependencies on every call.
     */
    override suspend fun getLastVehicleSoftwareStatus(vin: String, connector: ConnectedVehicle.Connector): Result<LastVehicleSoftwareStatusResponse> =
        httpClientWrapper.httpClient.sendCatRequest<LastVehicleSoftwareStatusResponse>(
            typeInfo<LastVehicleSoftwareStatusResponse>(),
            config = ConnectedVehicleRequestConfig(
                    configure = { requestBuilder ->
                        buildVersionsRequest(connector, vin, requestBuilder)
                    },
                    allowedErrorCodes = setOf(HttpStatusCode.NotFound),
                    deviceId = OnlineRemoteUpdate.dependencies.deviceId
                ),
            transform = { response ->
                defaultJson.decodeFromString(response.bodyAsText())
            }
        ).getOrElse { error ->
            return Failure(error.toConnectedVehicleError(vin))
        }.let { Success(it) }
}
