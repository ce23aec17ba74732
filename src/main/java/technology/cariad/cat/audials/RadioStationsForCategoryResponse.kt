/*
 * Turns a category response body into radio stations. It first reads the numeric id that the
 * body's "TYPES" table gives the stream list item type name. It then keeps only the "data" entries
 * tagged with that id and decodes each one as a RadioStation, in the order they appear.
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

internal suspend fun HttpResponse.readRadioStationsForCategory(): List<RadioStation> {
    val type = "jData.broadcast.radio.StreamListItem"
    val element = json.parseToJsonElement(bodyAsText())

    // The id is read from this same body. If "TYPES" or the type name is missing, the `!!` throws
    // a NullPointerException instead of returning an empty list.
    val typeId = element.jsonObject["TYPES"]!!.jsonObject[type]!!.jsonPrimitive.int

    // Keep only the entries whose TYPE is the stream list item type id
    return element.jsonObject["data"]!!.jsonArray
        .mapNotNull { data ->

            val t = data.jsonObject["TYPE"]?.jsonPrimitive
                ?: return@mapNotNull null

            // For example, if TYPES maps the name to 3, an entry with TYPE 5 is dropped. A TYPE
            // whose content is not an integer makes `int` throw.
            if (t.int != typeId) {
                return@mapNotNull null
            }

            // An entry that matches the type but does not fit RadioStation throws a
            // SerializationException, which aborts the whole list rather than skipping that entry.
            json.decodeFromJsonElement(
                RadioStation.serializer().nullable,
                data
            )
        }
}
