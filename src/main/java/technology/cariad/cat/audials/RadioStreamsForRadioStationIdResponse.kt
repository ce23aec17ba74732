/*
 * Decodes one RadioStream from a response body, accepting the stream either under a "data" key or
 * as the root object.
 */
package technology.cariad.cat.audials

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.json.jsonObject
import technology.cariad.cat.audials.models.RadioStream
import technology.cariad.cat.audials.util.json

internal suspend fun HttpResponse.readRadioStreamForRadioStationId(): RadioStream {

    val element = json.parseToJsonElement(bodyAsText())

    // The stream may be wrapped in a "data" object or be the root itself
    val data = element.jsonObject["data"] ?: element

    // A root that is not a JSON object throws, and so does a body that does not fit RadioStream.
    // No default stream is returned.
    return json.decodeFromJsonElement(
        RadioStream.serializer(),
        data
    )
}
