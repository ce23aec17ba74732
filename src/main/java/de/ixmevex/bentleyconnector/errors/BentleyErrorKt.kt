/*
 * Adds an error-context key and a helper for attaching a Bentley vehicle identifier to an error
 * context.
 */
package de.ixmevex.bentleyconnector.errors

import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.ContextualizedErrorContextKey

public val ContextualizedErrorContextKey.Companion.bentleyVehicleIdentifier: ContextualizedErrorContextKey
    get() = ContextualizedErrorContextKey("bentleyVehicleIdentifier")

/**
 * A null identifier leaves the context as it is; either way the same, possibly mutated, context is
 * returned so calls can be chained.
 */
public fun ContextualizedErrorContext.withVehicleIdentifier(identifier: String?): ContextualizedErrorContext {
    identifier?.let {
        this[ContextualizedErrorContextKey.bentleyVehicleIdentifier] = it
    }
    return this
}
