/*
 * Fetches one vehicle's geofence configuration over HTTP with Ktor and returns it as the module's
 * Result type. getConfiguration gives the shared request helper two accepted statuses and the
 * geofence operation's name. Its block calls buildGeofenceRequest to set the method
 * and URL. The body text is decoded with defaultJson into a nullable response, and failures become
 * a ConnectedVehicleError built with the vin.
 */
package technology.cariad.cat.connectedvehicle.alerts.geofence

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.ConnectedVehicleError
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.ktor.connectedVehicleRequest
import technology.cariad.cat.connectedvehicle.ktor.urlVehicleV2
import technology.cariad.cat.utility.result.Result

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
    override suspend fun getConfiguration(vin: String, connector: ConnectedVehicle.Connector):
            Result<GeofenceConfigurationResponse?, ConnectedVehicleError> =
        httpClientWrapper.httpClient.connectedVehicleRequest<GeofenceConfigurationResponse?>(
            requestIdentifier = Geofence.geofenceOperation.toDottedName(),
            expectedStatusCodes = setOf(HttpStatusCode.OK, HttpStatusCode.NoContent),
            vin = vin
        ) { buildGeofenceRequest(connector, vin, this) }

    /**
     * Sets fields on the builder it is given instead of returning a new one; the request lambda
     * calls it with its own builder as this.
     */
    fun buildGeofenceRequest(
        connector: ConnectedVehicle.Connector,
        vin: String,
        requestBuilder: HttpRequestBuilder
    ) {
        requestBuilder.method = HttpMethod.Get
        // For vin "ABC" the path becomes the connector.urlVehicleV2() base followed by
        // "/alerts/ABC/geofences".
        requestBuilder.url("${connector.urlVehicleV2()}/alerts/$vin/geofences")
    }
}
