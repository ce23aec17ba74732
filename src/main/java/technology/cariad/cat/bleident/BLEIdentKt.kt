/*
 * Declares the module's log name, two error-context keys for client and vehicle identifiers, and
 * two HTTP header names used by this module.
 */
package technology.cariad.cat.bleident

import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.error.ContextualizedErrorContextKey

internal val moduleName: L.ModuleName = L.ModuleName("BLEIdent")

/**
 * Each call builds a new key from the fixed name; the name identifies the entry in an error
 * context.
 */
internal fun ContextualizedErrorContextKey.Companion.clientIdentifierKey() = ContextualizedErrorContextKey("bleIdentClientIdentifier")
internal fun ContextualizedErrorContextKey.Companion.vehicleIdentifierKey() = ContextualizedErrorContextKey("bleIdentVehicleIdentifier")

/**
 * Returns a header built from the given name only; the value is supplied where the header is used.
 */
internal fun Header.Companion.xAppNameHeader() = Header("X-App-Name")
internal fun Header.Companion.xAppVersionHeader() = Header("X-App-Version")
