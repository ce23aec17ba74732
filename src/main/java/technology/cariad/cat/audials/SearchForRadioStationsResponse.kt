/*
 * Parses a search response into radio stations. It looks up the type id that the body's "TYPES"
 * table assigns to the stream list item name. It then filters the "data" array to entries carrying
 * that id and decodes each match as a RadioStation, keeping the server's order.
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

internal suspend fun HttpResponse.readSearchForRadioStations(): List<RadioStation> {
    val type = "jData.broadcast.radio.StreamListItem"
    val element = json.parseToJsonElement(bodyAsText())

    // The `!!` calls make a missing "TYPES" table, type entry or "data" array throw a
    // NullPointerException. An empty list comes back only when "data" exists but nothing in it
    // matches.
    val typeId = element.jsonObject["TYPES"]!!.jsonObject[type]!!.jsonPrimitive.int

    // Keep only the entries whose TYPE is the stream list item type id
    return element.jsonObject["data"]!!.jsonArray
        .mapNotNull { data ->

            val t = data.jsonObject["TYPE"]?.jsonPrimitive
                ?: return@mapNotNull null

            // Entries with no TYPE, or with a different id, are skipped quietly. A non-integer
            // TYPE throws from `int`.
            if (t.int != typeId) {
                return@mapNotNull null
            }

            // A decode failure on a matching entry throws and ends the search result, with no
            // partial list.
            json.decodeFromJsonElement(
                RadioStation.serializer().nullable,
                data
            )
        }
}
