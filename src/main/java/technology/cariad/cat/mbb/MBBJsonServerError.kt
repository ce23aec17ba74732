/*
 * Reads MBB-specific fields from an error response on top of JsonServerError. It takes an error
 * code and a details map from the JSON body, and a pending action code from the headers. Each
 * getter recomputes its value on every access. The two body getters catch any exception and return
 * null instead.
 */
package technology.cariad.cat.mbb

import org.json.JSONObject

import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.defaults.JsonServerError
import technology.cariad.cat.utility.extensions.decodeObjectMapOrNull
import technology.cariad.cat.utility.extensions.decodeStringOrNull

/**
 * Specific [JsonServerError] model for MBB error responses.
 */
/**
 * The headers a pending action limit is reported in, as the backend may spell the name either way.
 */
private val pendingActionHeaderKey = Header("X-RateLimit-Remaining")
private val alternativePendingActionHeaderKey = Header("x-ratelimit-remaining")

class MBBJsonServerError(
    httpResponse: HttpResponse
) : JsonServerError(httpResponse) {

    /**
     * Tries to read the error code from an error response
     */
    val errorCode: String?
        get() {
            return try {
                jsonObject.run {
                    // Looks first under "error" then "errorCode", and falls back to "error" then
                    // "code" only when the first lookup yields null.
                    val errorCode = decodeStringOrNull("error", "errorCode")
                    if (errorCode == null) {
                        decodeStringOrNull("error", "code")
                    } else {
                        errorCode
                    }
                }
            } catch (e: Exception) {
                null
            }
        }

    /**
     * Tries to parse details object in an error response (can reside under the top level error object as further details)
     */
    val errorDetails: Map<String, String>?
        get() {
            return try {
                // Only a details object that is found gets passed through normalizeMap; an absent
                // one yields null.
                jsonObject.decodeObjectMapOrNull("error", "details")?.let { details ->
                    normalizeMap(details)
                }
            } catch (e: Exception) {
                null
            }
        }

    /**
     * Tries to read the pending action code from the response headers.
     */
    val pendingActionCode: Int?
        get() {
            // The primary header wins when it parses as an Int. A missing or non-numeric value,
            // such as 'abc', falls through to the alternative header, and null results when
            // neither parses.
            return headers[pendingActionHeaderKey]?.toIntOrNull() ?: headers[alternativePendingActionHeaderKey]?.toIntOrNull()
        }
}

/**
 * Keeps the entries whose key and value are both present, as strings; for example
 * {"reason": 5, "x": null} gives {"reason": "5"}.
 */
private fun normalizeMap(map: Map<*, *>): Map<String, String> =
    map.entries.mapNotNull { (key, value) ->
        if (key == null || value == null || value == JSONObject.NULL) null else key.toString() to value.toString()
    }.toMap()
