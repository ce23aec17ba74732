/*
 * Helpers for building nested JSON objects and for parsing HTTP response bodies as JSON with the
 * shared json instance.
 */
@file:JvmName("ExtensionsKt")

package de.ixmevex.bentleyconnector.common

import de.ixmevex.bentleyconnector.json

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject

import technology.cariad.cat.httpclient.HttpResponse

internal fun JsonObject.putNested(
    value: JsonElement?,
    key: String,
    additionalKeys: Array<String>,
    skipNull: Boolean = false
): JsonObject {
    if (skipNull && value == null) {
        return this
    }

    if (additionalKeys.isEmpty()) {
        return JsonObject(this + (key to (value ?: JsonNull)))
    }

    val node = this[key]
    val nested = (node as? JsonObject) ?: JsonObject(mapOf())

    // Recurses once per extra key and builds new objects, so the receiver is never changed. For
    // example, {} with key a, extra keys [b] and value 1 gives {"a":{"b":1}}. A non-object already
    // stored at a is replaced.
    return JsonObject(this +
        (key to nested.putNested(
            value,
            additionalKeys.first(),
            additionalKeys.copyOfRange(1, additionalKeys.size),
            skipNull
        ))
    )
}

internal fun HttpResponse.parseJsonBody(): JsonElement =
    json.parseToJsonElement(
        String(
            data as ByteArray
        )
    )
