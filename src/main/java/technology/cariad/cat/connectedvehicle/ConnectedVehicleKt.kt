/*
 * Extensions that tag errors with connected-vehicle context and sort ConnectedVehicle errors into
 * network and server failures. Context keys are defined once, and withCapabilityIdentifier writes
 * one of them. A network error is an Http error that wraps either the HTTP client's Network error
 * or an IOException. A server error is one whose status code, read from the context, is in the 5xx
 * range. A preferences DataStore named after the package is also attached to Context.
 */
package technology.cariad.cat.connectedvehicle

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import java.io.IOException
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.httpclient.HttpError
import technology.cariad.cat.httpclient.getHttpResponseStatusCode
import technology.cariad.cat.ktor.request.responseStatusCodeKey
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.ContextualizedErrorContextKey
import technology.cariad.cat.utility.error.underlyingContextualizedError
import technology.cariad.cat.utility.error.underlyingThrowable

/**
 * Each read builds a new key object from the same fixed string.
 */
internal val ContextualizedErrorContextKey.Companion.connectedVehicleCapabilityIdentifier
    get() = ContextualizedErrorContextKey("connectedVehicleCapabilityIdentifier")

internal val ContextualizedErrorContextKey.Companion.connectedVehicleOperationIdentifier
    get() = ContextualizedErrorContextKey("connectedVehicleOperationIdentifier")

internal val ContextualizedErrorContextKey.Companion.connectedVehicleVehicleIdentifier
    get() = ContextualizedErrorContextKey("connectedVehicleVehicleIdentifier")

/**
 * Changes the receiver in place through apply and returns that same object, so calls can be
 * chained.
 */
internal fun ContextualizedErrorContext.withCapabilityIdentifier(
    capabilityId: Capability.Identifier
): ContextualizedErrorContext = apply {
    this[ContextualizedErrorContextKey.connectedVehicleCapabilityIdentifier] = capabilityId.rawValue
}

// Prefers the HTTP status of the error, falls back to the status code stored as string by ktor.
private val ContextualizedErrorContext.responseStatusCode: Int?
    get() =
        getHttpResponseStatusCode()?.statusCode ?: (this[ContextualizedErrorContextKey.responseStatusCodeKey()] as? String)?.toInt()

/**
 * Both network checks require the Http case, so any other kind of error is never treated as a
 * network error.
 */
private val ConnectedVehicle.Error.isGsdkNetworkError: Boolean
    get() = this is ConnectedVehicle.Error.Http &&
            underlyingContextualizedError is HttpError.Network

private val ConnectedVehicle.Error.isKtorNetworkError: Boolean
    get() = this is ConnectedVehicle.Error.Http &&
            underlyingThrowable is IOException

internal val ConnectedVehicle.Error.isNetworkError: Boolean
    get() = isGsdkNetworkError || isKtorNetworkError

/**
 * False when no status code can be found. For example, 503 gives true, while 499 and 600 give
 * false.
 */
internal val ConnectedVehicle.Error.isInServerErrorRange: Boolean
    get() = (context.responseStatusCode?.let { it in 500..599 } ?: false)

internal val Context.connectedVehicleDataStore: DataStore<Preferences> by preferencesDataStore(name = "technology.cariad.cat.connectedvehicle")
