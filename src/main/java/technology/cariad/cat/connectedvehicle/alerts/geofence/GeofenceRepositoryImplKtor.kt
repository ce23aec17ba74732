/*
 * Fetches one vehicle's geofence configuration over HTTP with Ktor and returns it as the module's
 * Result type. getGeofenceConfiguration gives the shared client a request block with two accepted
 * statuses and the Geofence service id. That block calls buildGeofenceRequest to set the method
 * and URL. The body text is decoded with defaultJson into a nullable response, and failures become
 * a ConnectedVehicleError built with the vin.
 */
package technology.cariad.cat.connectedvehicle.alerts.geofence

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.util.reflect.typeInfo
import kotlinx.serialization.decodeFromString
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.ConnectedVehicleError
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.ktor.connectedVehicleRequestBlock
import technology.cariad.cat.connectedvehicle.ktor.defaultJson
import technology.cariad.cat.connectedvehicle.ktor.toConnectedVehicleError
import technology.cariad.cat.connectedvehicle.ktor.urlVehicleV2
import technology.cariad.cat.ktor.request.sendCatRequest
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

/**
 * Implements [GeofenceRepository] using Ktor.
 *
 * @property httpClientWrapper The Ktor HTTP client.
 */
class GeofenceRepositoryImplKtor(private val httpClientWrapper: HttpClientWrapper.Ktor) : GeofenceRepository {

    /**
     * The body is decoded as a nullable type, so a Success may carry null rather than a
     * configuration.
     */
    override suspend fun getGeofenceConfiguration(vin: String, connector: ConnectedVehicle.Connector):
            Result<GeofenceConfigurationResponse?, ConnectedVehicleError> {
        // The fold only rewraps the outcome: a success value passes through, and a failure goes
        // through toConnectedVehicleError with the vin.
        return httpClientWrapper.httpClient.sendCatRequest(
            typeInfo = typeInfo<GeofenceConfigurationResponse?>(),
            requestBlock = connectedVehicleRequestBlock(
                request = { buildGeofenceRequest(connector, vin, this) },
                acceptedStatuses = setOf(HttpStatusCode.v.B(), HttpStatusCode.v.v()),
                serviceId = Geofence.service.id
            ),
            body = { response: HttpResponse ->
                defaultJson.decodeFromString<GeofenceConfigurationResponse?>(response.bodyAsText())
            },
        ).fold(
            onSuccess = { Success(it) },
            onFailure = { Failure(it.toConnectedVehicleError(vin)) }
        )
    }

    /**
     * Sets fields on the builder it is given instead of returning a new one; the request lambda
     * calls it with its own builder as this.
     */
    fun buildGeofenceRequest(
        connector: ConnectedVehicle.Connector,
        vin: String,
        requestBuilder: HttpRequestBuilder
    ) {
        requestBuilder.method = HttpMethod.b.c()
        // For vin "ABC" the path becomes the urlVehicleV2(connector) base followed by
        // "/alerts/ABC/geofences".
        requestBuilder.url("${urlVehicleV2(connector)}/alerts/$vin/geofences")
    }
}
