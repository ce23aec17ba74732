/*
 * Decodes radio stations from a typed-list response body. It looks up the numeric index for a
 * fixed data class name in TYPES and keeps only the data entries whose TYPE matches it. It follows
 * the same lookup as categoryEntries, but has a single target type.
 */
package technology.cariad.cat.audials

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import technology.cariad.cat.audials.models.RadioStation
import technology.cariad.cat.audials.util.json

/**
 * Extracts the local radio stations [RadioStation] from the [response] body.
 */
internal suspend fun localRadioStations(
    response: HttpResponse
): List<RadioStation> {

    val dataClassName = "jData.broadcast.radio.StreamListItem"

    // If TYPES, that name, or data is missing, the !! operators throw instead of returning an
    // empty list.
    val root = json.parseToJsonElement(response.bodyAsText()).jsonObject

    // Find the index in "TYPES" for the radio station data class name
    val index = root["TYPES"]!!
        .jsonObject[dataClassName]!!
        .jsonPrimitive
        .int

    return root["data"]!!.jsonArray.mapNotNull { data ->
        val i = data.jsonObject["TYPE"]?.jsonPrimitive
        // An entry without a TYPE key gives a null i, and null never equals the index, so that
        // entry is skipped.
        if (i?.int == index) {
            json.decodeFromJsonElement<RadioStation?>(data)
        } else {
            null
        }
    }
}
