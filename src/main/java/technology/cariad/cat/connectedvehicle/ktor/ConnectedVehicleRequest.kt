/*
 * The request helper of the connected-vehicle repositories. The caller builds the request; the
 * helper accepts only the given status codes, tags the request with the caller's identifier, sends
 * it through sendCatRequest, decodes the body with the module's Json (an empty body, as a 204
 * gives, decodes to null when the result type allows it) and maps any failure to a
 * ConnectedVehicle.Error carrying the VIN.
 */
package technology.cariad.cat.connectedvehicle.ktor

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.util.reflect.typeInfo
import kotlinx.serialization.serializer
import technology.cariad.cat.connectedvehicle.ConnectedVehicleError
import technology.cariad.cat.ktor.request.sendCatRequest
import technology.cariad.cat.ktor.request.setAcceptedHttpStatusCodes
import technology.cariad.cat.ktor.request.setUniqueRequestIdentifier
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

internal suspend inline fun <reified T> HttpClient.connectedVehicleRequest(
    requestIdentifier: String,
    expectedStatusCodes: Set<HttpStatusCode>,
    vin: String? = null,
    noinline block: HttpRequestBuilder.() -> Unit
): Result<T, ConnectedVehicleError> =
    sendCatRequest(
        typeInfo<T>(),
        {
            block()
            setAcceptedHttpStatusCodes(expectedStatusCodes)
            setUniqueRequestIdentifier(requestIdentifier)
        }
    ) { response ->
        val text = response.bodyAsText()
        @Suppress("UNCHECKED_CAST")
        if (text.isBlank() && null is T) null as T else defaultJson.decodeFromString(serializer<T>(), text)
    }.fold(
        onSuccess = { Success(it) },
        onFailure = { Failure(it.toConnectedVehicleError(vin)) }
    )
