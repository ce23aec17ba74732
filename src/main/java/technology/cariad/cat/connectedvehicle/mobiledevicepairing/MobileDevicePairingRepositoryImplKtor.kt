/*
 * Fetches a user prompt proof for one vehicle by sending the spin to the connected-vehicle backend
 * through Ktor. fetchUserPromptProof passes connectedVehicleRequest a builder lambda that runs
 * configureUserPromptProofRequest, which sets the method, URL, device header and JSON body. The
 * decoded UserPromptProofResponse, or the request error, is then folded into the library's Result,
 * and errors are mapped with the vin.
 */
package technology.cariad.cat.connectedvehicle.mobiledevicepairing

import technology.cariad.cat.connectedvehicle.ConnectedVehicleError
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.encodeToJsonElement
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.ktor.connectedVehicleRequest
import technology.cariad.cat.connectedvehicle.ktor.defaultJson
import technology.cariad.cat.connectedvehicle.ktor.setDeviceIdHeader
import technology.cariad.cat.connectedvehicle.ktor.urlVehicleV1
import technology.cariad.cat.ktor.request.setContainsSensitiveInformation
import technology.cariad.cat.utility.result.Result

class MobileDevicePairingRepositoryImplKtor(
    private val httpClientWrapper: HttpClientWrapper.Ktor
    ) : MobileDevicePairingRepository {

    /**
     * The request body; it is serialized with defaultJson into an object whose only field is spin.
     */
    @Serializable
    data class GetUserPromptProofBody(val spin: String)

    /**
     * Refer to [MobileDevicePairingRepository.fetchUserPromptProof].
     */
    override suspend fun fetchUserPromptProof(deviceId: String, spin: String, vin: String, connector: ConnectedVehicle.Connector): Result<UserPromptProofResponse, ConnectedVehicleError> {
        /**
         * A status other than OK counts as a failure, and that or any other request error becomes
         * a ConnectedVehicleError tied to the vin.
         */
        return httpClientWrapper.httpClient.connectedVehicleRequest<UserPromptProofResponse>(
            requestIdentifier = MobileDevicePairing.userPromptProofIdentifier.toDottedName(),
            expectedStatusCodes = setOf(HttpStatusCode.OK),
            vin = vin
        ) {
            configureUserPromptProofRequest(connector, vin, deviceId, spin)
        }
    }

    private fun HttpRequestBuilder.configureUserPromptProofRequest(
        connector: ConnectedVehicle.Connector,
        vin: String,
        deviceId: String,
        spin: String
    ){
        // This flag is set before anything else because the body carries the spin.
        setContainsSensitiveInformation(true)

        method = HttpMethod.Post
        // The vin is placed into the path as given, so vin ABC gives a URL ending in
        // /engine/ABC/userpromptproof.
        url("${connector.urlVehicleV1()}/engine/${vin}/userpromptproof")
        setDeviceIdHeader(deviceId)

        val body = GetUserPromptProofBody(spin)
        contentType(ContentType.Application.Json)
        // The body is encoded to a JsonElement, which is sent under the JSON content type set on
        // the line above.
        setBody(defaultJson.encodeToJsonElement(body))
    }
}
