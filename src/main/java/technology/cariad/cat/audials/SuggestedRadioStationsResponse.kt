/*
 * Reads suggested radio stations from a response body. It resolves the stream list item type name
 * to its numeric id through the body's "TYPES" table. Only "data" entries whose TYPE equals that
 * id are decoded as RadioStation, in their original order.
 */
package technology.cariad.cat.audials

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import technology.cariad.cat.audials.models.RadioStation
import technology.cariad.cat.audials.util.json

internal suspend fun HttpResponse.readSuggestedRadioStations(): List<RadioStation> {
    val type = "jData.broadcast.radio.StreamListItem"
    val element = json.parseToJsonElement(bodyAsText())

    // If any of the required keys is absent, this throws a NullPointerException instead of
    // yielding no suggestions.
    val typeId = element.jsonObject["TYPES"]!!.jsonObject[type]!!.jsonPrimitive.int

    // Keep only the entries whose TYPE is the stream list item type id
    return element.jsonObject["data"]!!.jsonArray
        .mapNotNull { data ->

            val t = data.jsonObject["TYPE"]?.jsonPrimitive
                ?: return@mapNotNull null

            // For example, with the type id 7, an entry tagged 7 is kept and one tagged 2 is
            // skipped. An entry without a TYPE key is skipped too.
            if (t.int != typeId) {
                return@mapNotNull null
            }

            // If a matching entry cannot be decoded as RadioStation, this throws and no
            // suggestions are returned.
            json.decodeFromJsonElement(
                RadioStation.serializer().nullable,
                data
            )
        }
}
