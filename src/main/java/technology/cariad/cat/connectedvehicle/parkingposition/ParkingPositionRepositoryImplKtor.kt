/*
 * Fetches a vehicle's parking position by sending a GET through connectedVehicleRequest, tagged
 * with the ParkingPosition capability's operation identifier. Both 200 and 204 are accepted, and
 * the body type is nullable because a 204 reply carries no body.
 */
package technology.cariad.cat.connectedvehicle.parkingposition

import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.ktor.connectedVehicleRequest
import technology.cariad.cat.connectedvehicle.ktor.urlVehicleV1

class ParkingPositionRepositoryImplKtor(
    private val httpClientWrapper: HttpClientWrapper.Ktor
) : ParkingPositionRepository {

    override suspend fun fetchPosition(
        vin: String,
        connector: ConnectedVehicle.Connector
    ) = httpClientWrapper.httpClient.connectedVehicleRequest<ParkingPositionResponse?>(
        ParkingPosition.operationIdentifier.toDottedName(),
        setOf(HttpStatusCode.OK, HttpStatusCode.NoContent),
        vin
    ) {
        method = HttpMethod.Get
        // The path joins the connector's v1 vehicle base URL with the same vin that is passed to
        // the request helper.
        url("${connector.urlVehicleV1()}/vehicles/$vin/parkingposition")
    }
}
