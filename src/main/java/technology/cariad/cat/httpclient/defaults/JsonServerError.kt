/*
 * Wraps an HTTP error response and exposes its status, headers and JSON body, with value equality
 * and hashing over those three values.
 */
package technology.cariad.cat.httpclient.defaults

import kotlinx.serialization.json.JsonObject
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.utility.extensions.jsonEquals
import technology.cariad.cat.utility.extensions.toMap

/**
 * A default type for representing an error response from a server.
 */
open class JsonServerError(open val httpResponse: HttpResponse) {
    val httpStatus = httpResponse.status
    val headers = httpResponse.headers
    val jsonObject = httpResponse.jsonObject
    /**
     * Parsed again from the response on every read, unlike the fields above, which are taken once
     * at construction and are the only ones equality uses.
     */
    val kotlinJsonObject: JsonObject
        get() = httpResponse.dataAsJsonObject()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is JsonServerError) return false

        if (httpStatus != other.httpStatus) return false
        if (headers != other.headers) return false
        // Bodies are compared with jsonEquals, not with the JSON object's own equals.
        if (!jsonObject.jsonEquals(other.jsonObject)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = httpStatus.hashCode()
        result = 31 * result + headers.hashCode()
        // The body is hashed through its map form rather than as the JSON object itself.
        result = 31 * result + jsonObject.toMap().hashCode()
        return result
    }

    override fun toString(): String =
        "JsonServerError(httpStatus=$httpStatus, headers=$headers, jsonObject=$jsonObject)"
}
