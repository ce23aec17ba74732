/*
 * Pairs a loaded value with the time it was last updated, and rebuilds such pairs from JSON
 * objects that have a "value" key and a "lastUpdated" key. The guarded factories log any exception
 * and return null, whether it comes from reading the timestamp or from the caller's delegate. The
 * array, object and string variants differ only in which JSON type is read for "value" and handed
 * to the delegate.
 */
package uk.co.obtenix.mybentley.util.loadables

import java.time.Instant
import org.json.JSONArray
import org.json.JSONObject
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.extensions.getInstant
import technology.cariad.cat.utility.extensions.optArray
import technology.cariad.cat.utility.extensions.optObject
import technology.cariad.cat.utility.extensions.optString

data class LoadableResult<Result>(
    val value: Result?,
    val lastUpdated: Instant?
) {
    companion object {
        /**
         * Restores only the timestamp; the value is always Unit, whatever the JSON holds.
         */
        fun fromJsonMetadata(jsonObject: JSONObject): LoadableResult<*>? =
            try {
                LoadableResult<Unit>(
                    value = Unit,
                    lastUpdated = jsonObject.getInstant(key = "lastUpdated")
                )
            } catch (ex: Exception) {
                L.logWarn(ex) { "instantiateResult(): Error while deserializing LoadableResult" }
                null
            }

        fun fromJsonArray(
            jsonObject: JSONObject,
            deserializationDelegate: (JSONArray) -> Any?
        ): LoadableResult<*>? =
            try {
                // If optArray returns null for "value", the delegate is not called and the value
                // is null, while lastUpdated is still read.
                LoadableResult<Any?>(
                    value = jsonObject.optArray(key = "value")?.let(deserializationDelegate),
                    lastUpdated = jsonObject.getInstant(key = "lastUpdated")
                )
            } catch (ex: Exception) {
                L.logWarn(ex) { "instantiateResult(): Error while deserializing LoadableResult" }
                null
            }

        fun fromJsonObject(
            jsonObject: JSONObject,
            deserializationDelegate: (JSONObject) -> Any?
        ): LoadableResult<*>? =
            try {
                LoadableResult<Any?>(
                    value = jsonObject.optObject(key = "value")?.let(deserializationDelegate),
                    lastUpdated = jsonObject.getInstant(key = "lastUpdated")
                )
            } catch (ex: Exception) {
                L.logWarn(ex) { "instantiateResult(): Error while deserializing LoadableResult" }
                null
            }

        fun fromJsonString(
            jsonObject: JSONObject,
            deserializationDelegate: (String) -> Any?
        ): LoadableResult<*>? =
            try {
                // Same pattern as the array and object variants, with "value" read as a string
                // before it reaches the delegate.
                LoadableResult<Any?>(
                    value = jsonObject.optString(key = "value")?.let(deserializationDelegate),
                    lastUpdated = jsonObject.getInstant(key = "lastUpdated")
                )
            } catch (ex: Exception) {
                L.logWarn(ex) { "instantiateResult(): Error while deserializing LoadableResult" }
                null
            }

        /**
         * Same as fromJsonArray, but exceptions from the timestamp or the delegate propagate to
         * the caller instead of becoming null.
         */
        fun fromJsonArrayUnguarded(
            jsonObject: JSONObject,
            deserializationDelegate: (JSONArray) -> Any?
        ): LoadableResult<*> =
                LoadableResult<Any?>(
                    value = jsonObject.optArray(key = "value")?.let(deserializationDelegate),
                    lastUpdated = jsonObject.getInstant(key = "lastUpdated")
                )
    }
}
