/*
 * Shared Ktor helpers for connected-vehicle requests: a common Json setup, mapping of request
 * failures to ConnectedVehicle.Error, a device-id header and base URLs for the vehicle service.
 * Failure mapping tries the most specific reading first, a secure-PIN error, then a generic BFF
 * error, and otherwise wraps the exception as an HTTP error.
 */
package technology.cariad.cat.connectedvehicle.ktor

import android.net.Uri
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import technology.cariad.cat.connectedvehicle.BFFEndpointVersion
import technology.cariad.cat.connectedvehicle.BFFService
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.connectedVehicleVehicleIdentifier
import technology.cariad.cat.ktor.request.CatKtorException
import technology.cariad.cat.rccutility.BFFError
import technology.cariad.cat.rccutility.securepin.SecurePinError
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.ContextualizedErrorContextKey
import technology.cariad.cat.utility.error.ofThrowable
import technology.cariad.cat.utility.error.withThrowable
import technology.cariad.cat.utility.error.withVin

internal val defaultJson = Json { configureJson() }

/**
 * Maps a failed request to a [ConnectedVehicle.Error], preferring SPIN errors, then generic BFF errors,
 * and falling back to a plain HTTP error.
 */
internal suspend fun Throwable.toConnectedVehicleError(
    vin: String?,
): ConnectedVehicle.Error {
    val error = when (val throwable = this) {
        is CatKtorException -> {
            // Only a wrapped ResponseException carries a response body that can be parsed. Any
            // other cause, or no cause, becomes a plain HTTP error.
            when (val cause = throwable.cause) {
                is ResponseException -> {
                    val response = cause.response
                    val contentType = response.contentType()

                    // Accepts any JSON response with status 400 or above. A 3xx ResponseException
                    // or a body that is not JSON yields null.
                    suspend fun buildGenericBFFError(): ConnectedVehicle.Error.BFF? {
                        return if (
                            contentType != ContentType.Application.Json ||
                            response.status.value < 400
                        ) {
                            null
                        } else {
                            BFFError.fromHttpResponse(response)?.let { error ->
                                ConnectedVehicle.Error.BFF.Generic(
                                    bffError = error,
                                    context = throwable.context,
                                )
                            }
                        }
                    }

                    // Matches only a JSON 401 whose body SecurePinError can parse, so a 401 with
                    // some other JSON body falls through to the generic BFF check.
                    suspend fun buildSpinError(): ConnectedVehicle.Error.BFF.SPIN? {
                        if (contentType != ContentType.Application.Json) {
                            return null
                        }

                        if (response.status.value != HttpStatusCode.Unauthorized.value) {
                            return null
                        }

                        val error = SecurePinError.fromHttpResponse(response)
                            ?: return null

                        return ConnectedVehicle.Error.BFF.SPIN(
                            securePinError = error,
                            context = throwable.context,
                        )
                    }

                    // Order matters: a PIN failure is also a 4xx JSON error, so checking the
                    // generic case first would hide it. For example, a 500 HTML page fails both
                    // builders and becomes Http.
                    buildSpinError()
                        ?: buildGenericBFFError()
                        ?: ConnectedVehicle.Error.Http(throwable.context.withThrowable(cause))
                }

                null -> ConnectedVehicle.Error.Http(ContextualizedErrorContext.ofThrowable(throwable))

                else -> ConnectedVehicle.Error.Http(throwable.context.withThrowable(cause))
            }
        }

        else -> ConnectedVehicle.Error.Http(ContextualizedErrorContext.ofThrowable(throwable))
    }

    error.context.withVin(vin)

    // The connected-vehicle identifier key is set only when a VIN is known, in addition to the
    // withVin call above.
    if (vin != null) {
        error.context[ContextualizedErrorContextKey.connectedVehicleVehicleIdentifier] = vin
    }

    return error
}

internal fun HttpRequestBuilder.setDeviceIdHeader(deviceId: String) {
    header("X-Device-ID", deviceId)
}

/**
 * Returns the string form of this [Uri] without trailing slashes.
 */
private fun Uri.clearedString(): String {
    val string = toString()
    for (index in string.length - 1 downTo 0) {
        if (string[index] != '/') {
            return string.substring(0, index + 1)
        }
    }
    // Reached when the string is empty or holds only slashes.
    return ""
}

/**
 * Joins the trimmed base URL to the vehicle service name and version, so exactly one slash
 * separates them whatever the configured base ends with.
 */
internal fun ConnectedVehicle.Connector.urlVehicleV1(): String {
    return baseURL.clearedString() + "/${BFFService.VEHICLE.rawValue}/${BFFEndpointVersion.V1.rawValue}"
}

internal fun ConnectedVehicle.Connector.urlVehicleV2(): String {
    return baseURL.clearedString() + "/${BFFService.VEHICLE.rawValue}/${BFFEndpointVersion.V2.rawValue}"
}

internal fun ConnectedVehicle.Connector.urlVehicleV3(): String {
    return baseURL.clearedString() + "/${BFFService.VEHICLE.rawValue}/${BFFEndpointVersion.V3.rawValue}"
}

private fun JsonBuilder.configureJson() {
    // Unknown keys are ignored, default values are still encoded, and lenient parsing
    // accepts relaxed syntax such as unquoted strings.
    ignoreUnknownKeys = true
    encodeDefaults = true
    isLenient = true
}
