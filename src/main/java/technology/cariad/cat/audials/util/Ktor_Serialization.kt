/*
 * Holds one shared Json instance built through configureJson, which other builders can reuse.
 */
package technology.cariad.cat.audials.util

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

private val json = Json {
    configureJson(this)
}

fun getJson() = json

fun configureJson(builder: JsonBuilder) = builder.run {
    g(true)
    f(false)
}
