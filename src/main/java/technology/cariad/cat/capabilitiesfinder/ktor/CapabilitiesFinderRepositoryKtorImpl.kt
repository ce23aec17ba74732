/*
 * Fetches a vehicle's capabilities with one HTTP request sent through sendCatRequest, decodes the
 * body as VehicleCapabilities, and folds the outcome into a Result. On failure it reuses the
 * error's own context when the throwable is a ContextualizedError, and otherwise builds a context
 * from the throwable. It then adds the VIN and wraps the context in Connector.Error.Http, so every
 * failure reaches callers as that one type, whatever its cause.
 */
package technology.cariad.cat.capabilitiesfinder.ktor

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.accept
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.util.reflect.typeInfo
import technology.cariad.cat.capabilities.VehicleCapabilities
import technology.cariad.cat.capabilitiesfinder.CapabilitiesFinder
import technology.cariad.cat.capabilitiesfinder.CapabilitiesFinderRepository
import technology.cariad.cat.capabilitiesfinder.capabilitiesFinderVehicleIdentifier
import technology.cariad.cat.ktor.request.sendCatRequest
import technology.cariad.cat.ktor.request.setAcceptedHttpStatusCodes
import technology.cariad.cat.ktor.request.setUniqueRequestIdentifier
import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.ContextualizedErrorContextKey
import technology.cariad.cat.utility.error.ofThrowable
import technology.cariad.cat.utility.error.withVin
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

internal class CapabilitiesFinderRepositoryKtorImpl(
    val httpClient: HttpClient,
    val baseUrl: String
) : CapabilitiesFinderRepository {
    override suspend fun loadCapabilities(
        vin: String?
    ): Result<VehicleCapabilities, CapabilitiesFinder.Connector.Error> = httpClient.sendCatRequest(
        typeInfo<VehicleCapabilities>(),
        {
            // Restricts the accepted status codes to this single-entry set for this request.
            setAcceptedHttpStatusCodes(
                setOf(
                    HttpStatusCode.OK
                )
            )
            // Request -> /vehicle/v1/vehicles/{id}/capabilities -> returns [VehicleCapabilities].
            method = HttpMethod.Get
            // baseUrl is concatenated without a separator: base "B/" with VIN "V1" gives
            // "B/vehicle/v1/vehicles/V1/capabilities", while base "B" would give "Bvehicle/...".
            url("${baseUrl}vehicle/v1/vehicles/$vin/capabilities")
            accept(ContentType.Application.Json)
            setUniqueRequestIdentifier("CapabilitiesFinder.getCapabilities")
        },
        { it.body<VehicleCapabilities>() }
    ).fold(
        onSuccess = {
            Success(it)
        },
        onFailure = {
            val context = (it as? ContextualizedError)?.context
                ?: ContextualizedErrorContext.ofThrowable(it)
            context.withVin(vin)
            if (vin != null) {
                // Only a non-null VIN is also stored under the capability-finder key, in addition
                // to whatever withVin records.
                context[ContextualizedErrorContextKey.capabilitiesFinderVehicleIdentifier] = vin
            }
            Failure(
                CapabilitiesFinder.Connector.Error.Http(
                    context = context
                )
            )
        }
    )
}
