/*
 * Shared Json instance for parsing responses: strict syntax, unknown keys ignored, invalid values
 * coerced to defaults, nulls written explicitly.
 */
@file:JvmName("ConnectorKt")

package de.ixmevex.bentleyconnector

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

val json = Json {
    configureJson()
}
private fun JsonBuilder.configureJson() {
    isLenient = false
    ignoreUnknownKeys = true
    coerceInputValues = true
    explicitNulls = true
}
