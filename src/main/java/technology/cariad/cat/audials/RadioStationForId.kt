/*
 * Decodes a single radio station from a lookup response, and returns null when the status is 404
 * Not Found.
 */
package technology.cariad.cat.audials

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import technology.cariad.cat.audials.models.RadioStation
import technology.cariad.cat.audials.util.json

internal suspend fun radioStationForId(response: HttpResponse): RadioStation? {

    if (response.status == HttpStatusCode.NotFound) {
        return null
    }

    val data = "data"

    // Both body shapes are accepted: a station wrapped under a data key, or the station object
    // itself at the root.
    return json.parseToJsonElement(response.bodyAsText()).let { element ->
        (element.jsonObject[data] ?: element).let { jsonElement ->
            json.decodeFromJsonElement<RadioStation?>(jsonElement)
        }
    }
}
