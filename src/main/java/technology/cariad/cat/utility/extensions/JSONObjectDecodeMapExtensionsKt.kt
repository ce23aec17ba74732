/*
 * Builds Kotlin maps from a JSON object found along a key path. The OrNull functions locate the
 * object with optObject and copy the value of each key into a new map, reading it with
 * optBoolean or optString with spread keys. The required variants wrap them and throw JSONException with
 * "key,extras not found." when the result is null. Instantiated maps are delegated to getMap,
 * which gets either a lambda or a JSONInstantiator.
 */
package technology.cariad.cat.utility.extensions

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.utility.json.JSONInstantiator

/**
 * Same as decodeValueMapOrNull but will throw JSONException if not found.
 */
internal fun JSONObject.decodeMap(key: String, vararg additionalKeys: String): Map<String, Boolean?> {
    return decodeValueMapOrNull(key, *additionalKeys) ?: throw JSONException("$key,${additionalKeys.joinToString(",")} not found.")
}

internal fun JSONObject.decodeValueMapOrNull(key: String, vararg additionalKeys: String): Map<String, Boolean?>? {
    return optObject(key, *additionalKeys)?.run {
        val map = mutableMapOf<String, Boolean?>()
        for (nextKey in keys()) {
            // Each entry is read with optBooleanValue, so an entry may map to null. mutableMapOf
            // keeps the keys in the order keys() yields them.
            val next = optBoolean(nextKey, *emptyArray())
            map.put(nextKey, next)
        }
        // toMap returns a new read-only map, so callers never hold the mutable builder.
        return@run map.toMap()
    }
}

/**
 * Get the instantiated map at the specified key.
 * If there are missing keys along the way, an exception will be thrown.
 */
@Suppress("UNCHECKED_CAST")
fun JSONObject.decodeInstantiatedMap(instantiator: JSONInstantiator<*>, key: String, vararg additionalKeys: String): Map<String, Any?> {
    return decodeInstantiatorMap(instantiator, key, *additionalKeys) ?: throw JSONException("$key,${additionalKeys.joinToString(",")} not found.")
}

@Suppress("UNCHECKED_CAST")
fun JSONObject.decodeFunctionMap(key: String, additionalKeys: Array<out String>, instantiate: (JSONObject) -> Any?): Map<String, Any?>? {
    // additionalKeys is spread into the vararg of getMap by name. Only instantiate is passed here,
    // while decodeInstantiatorMap passes instantiator instead.
    return getMap(instantiate = instantiate, key = key, additionalKeys = additionalKeys)
}

@Suppress("UNCHECKED_CAST")
fun JSONObject.decodeInstantiatorMap(instantiator: JSONInstantiator<*>, key: String, vararg additionalKeys: String): Map<String, Any?>? {
    return getMap(instantiator = instantiator, key = key, additionalKeys = additionalKeys)
}

/**
 * Get the map of children at the specified key.
 * If there are missing keys along the way, an exception will be thrown.
 */
internal fun JSONObject.decodeObjectMap(key: String, vararg additionalKeys: String): Map<String, String> {
    return decodeObjectMapOrNull(key, *additionalKeys) ?: throw JSONException("$key,${additionalKeys.joinToString(",")} not found.")
}

/**
 * Get the map of children at the specified key.
 * If there are missing keys along the way, returns null.
 */
internal fun JSONObject.decodeObjectMapOrNull(key: String, vararg additionalKeys: String): Map<String, String>? {
    return optObject(key, *additionalKeys)?.run {
        val map = mutableMapOf<String, String?>()
        for (nextKey in keys()) {
            val next = optString(nextKey, *emptyArray())
            map.put(nextKey, next)
        }
        // The cast only changes the static type to Map<String, String>; the entries are exactly
        // those collected in the loop above.
        @Suppress("UNCHECKED_CAST")
        (map.toMap() as Map<String, String>?)
    }
}
