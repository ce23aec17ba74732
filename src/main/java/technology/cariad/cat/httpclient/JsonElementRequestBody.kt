/*
 * Serializes a kotlinx.serialization JsonElement as a request body, defaulting to JSON content
 * type and UTF-8. The element's toString gives the JSON text, which is then encoded with charset.
 */
package technology.cariad.cat.httpclient

import kotlinx.serialization.json.JsonElement

/**
 * An [HttpRequestBody] that converts a [JsonElement] request body.
 */
open class JsonElementRequestBody(
    val jsonElement: JsonElement,
    override val contentType: ContentType = ContentType.applicationJson,
    override val charset: Charset = Charset.utf8
) : HttpRequestBody {
    override val bytes: ByteArray get() {
        return jsonElement
            .toString()
            .toByteArray(charset.toJavaCharset())
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as JsonElementRequestBody

        // JsonElement compares by value, so equality here is structural over the JSON tree, plus
        // the content type and charset.
        if (jsonElement != other.jsonElement) return false
        if (contentType != other.contentType) return false
        if (charset != other.charset) return false

        return true
    }

    /**
     * Combines the same three fields as equals, in the same order and with the usual 31
     * multiplier, so equal bodies always hash equally.
     */
    override fun hashCode(): Int {
        var result = jsonElement.hashCode()
        result = 31 * result + contentType.hashCode()
        result = 31 * result + charset.hashCode()
        return result
    }

    override fun toString(): String {
        return "JsonElementRequestBody(jsonElement=$jsonElement, contentType=$contentType, charset=$charset)"
    }
}
