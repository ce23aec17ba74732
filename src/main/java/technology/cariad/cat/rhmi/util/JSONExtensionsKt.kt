/*
 * Converts org.json trees into plain Kotlin lists and maps, turning JSONObject.NULL into null and
 * recursing into nested objects and arrays. It also adds chainable put helpers that log encoding
 * failures through LCCLog instead of throwing. jsonEquals builds on toMap to compare two objects
 * by content rather than by identity.
 */
package technology.cariad.cat.rhmi.util

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse

/**
 * Elements keep their array order, so [1, null, {"a":[2]}] becomes [1, null, {a=[2]}].
 */
internal fun JSONArray.toList(): List<Any?> {
    val list = mutableListOf<Any?>()
    for (index in 0 until this.length()) {
        // An element whose conversion throws JSONException is skipped, which leaves the list
        // shorter than the array.
        try {
            when (val item = this.opt(index)) {
                null -> list.add(null)
                is JSONObject -> list.add(item.toMap())
                is JSONArray -> list.add(item.toList())
                JSONObject.NULL -> list.add(null)
                else -> list.add(item)
            }
        } catch (e: JSONException) {
            // Ignore
        }
    }
    // Returns a read-only copy, so later changes to the working list cannot leak out.
    return list.toList()
}

/**
 * Keys follow the order keys() yields, because mutableMapOf keeps insertion order.
 */
internal fun JSONObject.toMap(): Map<String, Any?> {
    val map = mutableMapOf<String, Any?>()
    val keysItr = this.keys()
    while (keysItr.hasNext()) {
        val key = keysItr.next()
        try {
            when (val value = this.opt(key)) {
                // Iterate recursively by transforming Json objects to maps
                is JSONObject -> map[key] = value.toMap()
                is JSONArray -> map[key] = value.toList()
                null -> map[key] = null
                // {"a":null} maps to a present key with a null value rather than an absent key.
                JSONObject.NULL -> map[key] = null
                else -> map[key] = value
            }
        } catch (e: JSONException) {
            // Ignore
        }
    }
    return map.toMap()
}

/**
 * Null is stored as JSONObject.NULL, so the key still appears in the output. On a JSONException,
 * such as a non-finite number, the error is logged and the object is returned unchanged, which
 * lets calls keep chaining.
 */
internal fun JSONObject.putOrLog(value: Any?, key: String): JSONObject {
    try {
        put(key, value?: JSONObject.NULL)
    } catch (e: JSONException) {
        LCCLog.log(
            LogMessage(
                "RHMIService",
                LogLevel.Error,
                { "encode(): Failed to encode: $value with key: $key into: $this" },
                e,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )
    }
    return this
}

/**
 * Unlike putOrLog, a null value leaves the key out entirely.
 */
internal fun JSONObject.putIfNotNull(value: Any?, key: String): JSONObject {
    if (value != null) {
        try {
            put(key, value)
        } catch (e: JSONException) {
            LCCLog.log(
                LogMessage(
                    "RHMIService",
                    LogLevel.Error,
                    { "encode(): Failed to encode: $value with key: $key into: $this" },
                    e,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )
        }
    }
    return this
}



internal fun JSONObject.jsonEquals(otherObject: Any?): Boolean {
    if (this === otherObject) {
        return true
    }
    if (otherObject == null) {
        return false
    }

    // Both objects must have exactly the same runtime class, which also makes the cast below hold.
    if (this::class.java != otherObject::class.java) {
        return false
    }
    val myMap = this.toMap()
    val otherMap = (otherObject as JSONObject).toMap()
    // Map equality ignores key order but compares leaf values with equals, so 1 stored as Int and
    // 1 stored as Long are unequal.
    return myMap == otherMap
}
