/*
 * Wraps a received HTTP response (its URL, status, headers and raw body bytes) and reads the body
 * as kotlinx or org.json JSON, along with some parsed header values. The body readers decode bytes
 * as UTF-8. A missing body, or JSON of the wrong shape, becomes UnrecognizedResponseException,
 * while the org.json path lets JSONException for malformed text through. Equality covers status,
 * headers and body content but not url.
 */
package technology.cariad.cat.httpclient

import android.net.Uri
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import technology.cariad.cat.logger.L

/**
 * A type-safe http response
 *
 */
open class HttpResponse(
    val url: Uri,
    val status: HttpStatus,
    val headers: Map<Header, String>,
    val data: ByteArray?,
) {
    /**
     * Catching IllegalArgumentException covers kotlinx parse failures, because
     * SerializationException extends it; these are reported as an invalid element. A null body is
     * reported separately, as missing.
     */
    @Throws(UnrecognizedResponseException::class)
    fun parseJsonElement(json: Json): JsonElement {
        return try {
            data?.let { json.parseToJsonElement(String(it)) }
                ?: throw UnrecognizedResponseException(this, "Missing JsonElement in response body")
        } catch (e: IllegalArgumentException) {
            throw UnrecognizedResponseException(this, "Invalid JsonElement")
        }
    }

    /**
     * Also fails as an invalid JsonObject when the body parses but is not an object, such as an
     * array, because jsonObject then throws IllegalArgumentException.
     */
    @Throws(UnrecognizedResponseException::class)
    fun dataAsJsonObject(json: Json = Json): JsonObject {
        return try {
            data?.let { json.parseToJsonElement(String(it)).jsonObject }
                ?: throw UnrecognizedResponseException(this, "Missing JsonObject in response body")
        } catch (e: IllegalArgumentException) {
            throw UnrecognizedResponseException(this, "Invalid JsonObject")
        }
    }

    /**
     * The byte arrays are compared by content, because ByteArray equality is by reference. url is
     * not compared, so identical responses from two URLs are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is technology.cariad.cat.httpclient.HttpResponse) return false

        if (status != other.status) return false
        if (headers != other.headers) return false
        if (data != null) {
            if (other.data == null) return false
            if (!data.contentEquals(other.data)) return false
        } else if (other.data != null) {
            return false
        }

        return true
    }

    /**
     * Uses contentHashCode to stay consistent with the content-based equals.
     */
    override fun hashCode(): Int {
        var result = status.hashCode()
        result = 31 * result + headers.hashCode()
        result = 31 * result + (data?.contentHashCode() ?: 0)
        return result
    }

    /**
     * Prints only the body size, such as data=12 bytes, or data=null when there is no body.
     */
    override fun toString(): String {
        val dataSummary = data
            ?.let { "${it.size} bytes" }

        return "HttpResponse(url=$url, status=$status, headers=$headers, data=$dataSummary)"
    }

    /**
     * Uses Kotlin's String(ByteArray), which always decodes as UTF-8, whatever charset the
     * response declares.
     */
    private val bodyText: String
        @Throws(UnrecognizedResponseException::class)
        get() = data
            ?.let { String(it) }
            ?: throw UnrecognizedResponseException(this, "Missing body in response")

    /**
     * nextValue reads only the first JSON value, so a body holding an array or a bare string fails
     * the cast and becomes UnrecognizedResponseException.
     */
    val jsonObject: JSONObject
        @Throws(JSONException::class, UnrecognizedResponseException::class)
        get() {
            return readBodyValue() as? JSONObject
                ?: throw UnrecognizedResponseException(this, "Missing JSONObject in response body")
        }

    @Throws(JSONException::class, UnrecognizedResponseException::class)
    private fun readBodyValue(): Any = JSONTokener(bodyText).nextValue()

    /**
     * Splits the header value on semicolons and lowercases each part; the first part is the type.
     * The charset is searched for only in the part right after the first semicolon, and the
     * charset= prefix and quotes are stripped. Example: application/json; charset="UTF-8" yields
     * (application/json, utf-8).
     */
    val contentTypeAndCharset: Pair<String, String?>?
        get() = headers[Header.contentType]
            ?.let { headerContentType ->
                val contentTypeComponents = headerContentType
                    .split(";")
                    .map { it.trim().lowercase(Locale.US) }

                when {
                    contentTypeComponents.isEmpty() -> null

                    contentTypeComponents.size == 1 -> Pair(
                        first = contentTypeComponents.first(),
                        second = null,
                    )

                    else -> Pair(
                        first = contentTypeComponents.first(),
                        second = contentTypeComponents
                            .getOrNull(1)
                            ?.split(",")
                            ?.asSequence()
                            ?.map { it.trim() }
                            ?.firstOrNull { it.startsWith("charset=") }
                            ?.replace("charset=", "")
                            ?.trim()
                            ?.trim('"')
                    )
                }
            }

    /**
     * Uses an English day-month-year-time-zone pattern with Locale.US, so English day and month
     * names parse under any device locale. A value that fails to parse is logged and yields null.
     */
    val date: Date?
        get() = headers[Header.date]
            ?.let {
                try {
                    SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US).parse(it)
                } catch (e: ParseException) {
                    L.logWarn(e) { "Failed to parse the Http DATE header" }
                    null
                }
            }
}
