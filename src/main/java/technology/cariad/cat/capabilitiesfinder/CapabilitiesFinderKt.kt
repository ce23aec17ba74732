/*
 * Holds the shared Json instance for capability-finder HTTP data, built through configureJson so
 * other builders can apply the same settings. It also defines a typed context key for recording
 * the vehicle identifier in errors.
 */
@file:JvmName("CapabilitiesFinderKt")

package technology.cariad.cat.capabilitiesfinder

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import technology.cariad.cat.utility.error.ContextualizedErrorContextKey

/** Json configuration for handing CAPF HTTP API data. */
internal val json = Json {
    configureJson(this)
}

/**
 * Configures the JSON formatter for the CapabilitiesFinder module.
 *
 * @param builder The JsonBuilder to be configured.
 */
fun configureJson(builder: JsonBuilder) {
    builder.explicitNulls = false
    builder.ignoreUnknownKeys = true
}

internal val ContextualizedErrorContextKey.Companion.capabilitiesFinderVehicleIdentifier
    get() = ContextualizedErrorContextKey(
        "connectedVehicleVehicleIdentifier"
    )
