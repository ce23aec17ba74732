/*
 * Provides context keys and builder helpers that attach an OAuth server error or a vehicle
 * identifier to an error context. The with functions mutate and return the same context, so they
 * can be chained, and they skip null arguments without complaint.
 */
package technology.cariad.cat.mbbauth

import technology.cariad.cat.httpclient.defaults.OAuthServerError
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.ContextualizedErrorContextKey

/**
 * Key for an [OAuthServerError] added to the context of an [MBBAuthError].
 */
val ContextualizedErrorContextKey.Companion.mbbOAuthServerError: ContextualizedErrorContextKey
    get() = ContextualizedErrorContextKey("mbbAuthOAuthServerError")

/**
 * Key for the identifier of the vehicle an [MBBAuthError] relates to.
 */
val ContextualizedErrorContextKey.Companion.mbbVehicleIdentifier: ContextualizedErrorContextKey
    get() = ContextualizedErrorContextKey("mbbVehicleIdentifier")

/**
 * Adds the given [OAuthServerError] using [mbbOAuthServerError]
 * to this [ContextualizedErrorContext].
 */
fun ContextualizedErrorContext.withOAuthServerError(error: OAuthServerError?) = apply {
    // apply returns the receiver, so passing null leaves the context unchanged instead of storing
    // a null entry.
    error?.let { this[ContextualizedErrorContextKey.mbbOAuthServerError] = it }
}

/**
 * Adds the given vehicle identifier [String] using [mbbVehicleIdentifier]
 * to this [ContextualizedErrorContext].
 */
fun ContextualizedErrorContext.withVehicleIdentifier(identifier: String?) = apply {
    // Same pattern as above: a null identifier adds nothing, and a non-null one is stored under
    // the mbbVehicleIdentifier key.
    identifier?.let { this[ContextualizedErrorContextKey.mbbVehicleIdentifier] = it }
}

/**
 * Starts from a fresh empty context; with a null identifier the result stays empty.
 */
fun ContextualizedErrorContext.Companion.newContextWithVehicleIdentifier(identifier: String?) =
    ContextualizedErrorContext().withVehicleIdentifier(identifier)
