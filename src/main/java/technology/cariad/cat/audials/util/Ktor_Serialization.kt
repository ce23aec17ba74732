/*
 * Holds one shared Json instance built through configureJson, which other builders can reuse.
 */
package technology.cariad.cat.audials.util

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

val json = Json {
    configureJson(this)
}

fun configureJson(builder: JsonBuilder) = builder.run {
    ignoreUnknownKeys = true
    explicitNulls = false
}
