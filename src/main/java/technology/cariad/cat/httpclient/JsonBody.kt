/*
 * Serializes an org.json JSONObject as an HTTP request body, with content type and charset
 * defaulting to JSON and UTF-8 through the secondary constructors. Equality delegates the JSON
 * comparison to jsonEquals rather than to object identity.
 */
package technology.cariad.cat.httpclient

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.jsonEquals
import technology.cariad.cat.utility.extensions.toMap

/**
 * An [HttpRequestBody] that converts a JSON object request body.
 *
 * @property contentType the [ContentType] of the request.
 * @property charset the [Charset] of the request.
 * @property jsonObject the JSON object of the request.
 */
@Deprecated("")
open class JsonBody(
    override val contentType: ContentType,
    override val charset: Charset,
    val jsonObject: JSONObject
): HttpRequestBody {
    constructor(jsonObject: JSONObject): this(
        contentType = ContentType.applicationJson,
        charset = Charset.utf8,
        jsonObject = jsonObject
    )

    constructor(contentType: ContentType, jsonObject: JSONObject): this(
        contentType = contentType,
        charset = Charset.utf8,
        jsonObject = jsonObject
    )

    /**
     * The bytes are the JSONObject's string form encoded in charset; contentType is metadata only
     * and does not alter the bytes.
     */
    override val bytes: ByteArray get() {
        return jsonObject.toString().toByteArray(charset.toJavaCharset())
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class comparison means an instance of a subclass is never equal to a plain
        // JsonBody, even when all its fields match.
        if (javaClass != other?.javaClass) return false

        other as JsonBody

        if (contentType != other.contentType) return false
        if (charset != other.charset) return false
        if (!jsonObject.jsonEquals(other.jsonObject)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = contentType.hashCode()
        result = 31 * result + charset.hashCode()
        // The JSON part of the hash comes from the toMap() view, because JSONObject does not
        // override hashCode and would otherwise hash by identity.
        result = 31 * result + jsonObject.toMap().hashCode()
        return result
    }

    override fun toString(): String {
        return "JsonBody(contentType='$contentType', charset=$charset, jsonObject=$jsonObject)"
    }
}
