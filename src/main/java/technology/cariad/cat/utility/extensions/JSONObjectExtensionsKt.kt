/*
 * Provides the shared machinery behind the typed put helpers. toJsonValue normalises a value,
 * putValue writes it along a key path, and putMapValue builds a JSONObject from a map through
 * putValue. In the other direction, toMap turns a JSONObject into plain Kotlin maps, and getMap
 * rebuilds a map of objects through a caller-supplied factory. jsonEquals compares two objects by
 * their toMap results.
 */
package technology.cariad.cat.utility.extensions

import java.time.Instant
import java.util.Date

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

/**
 * Instant becomes epoch milliseconds, Date its millisecond time and JSONSerializable its
 * serialize() result; anything else passes through unchanged.
 */
internal fun Any.toJsonValue(): Any = when {
    this is Instant -> this.toEpochMilli()
    this is Date -> this.time
    this is JSONSerializable -> this.serialize()
    else -> this
}


/**
 * Nested objects become maps recursively and JSONObject.NULL becomes Kotlin null; a key whose read
 * throws JSONException is dropped from the result.
 */
fun JSONObject.toMap(): Map<String, Any?> {
    val map = mutableMapOf<String, Any?>()
    val keysItr: Iterator<String> = keys()
    while (keysItr.hasNext()) {
        val key = keysItr.next()
        try {
            when (val value = opt(key)) {
                is JSONObject -> {
                    val mapObject = value.toMap()
                    map[key] = mapObject
                }
                is JSONArray -> {
                    val mapArray = value.toUnwrappedList()
                    map[key] = mapArray
                }
                JSONObject.NULL, null -> {
                    map[key] = null
                }
                else -> map[key] = value
            }
        } catch (ignored: JSONException) { }
    }
    return map.toMap()
}


/**
 * Put [value] under [key] and [additionalKeys] in [this]. If there are
 * additional keys, this results in a nested [JSONObject] structure.
 *
 * @param skipNull Set to `true` do not write keys with `null` values.
 * @return [this]
 */
internal fun JSONObject.putValue(
    skipNull: Boolean, value: Any?,
    key: String, vararg additionalKeys: String
): JSONObject {

    val jsonValue = value?.toJsonValue()

    // With skipNull, a null value returns before any nested object is created, so no empty
    // intermediate objects appear; without it, the path is built and ends in JSONObject.NULL.
    if (skipNull && jsonValue == null) {
        return this
    }

    // Holds the keys after the first extra key. For example, key a with extra keys b and c gives
    // [c], so the recursion goes under a, then b, then c and yields {"a":{"b":{"c":value}}}.
    var _additionalKeys: Array<out String> = arrayOf()

    if (additionalKeys.count() > 1) {
        _additionalKeys = additionalKeys.copyOfRange(
            fromIndex = 1, toIndex = additionalKeys.count()
        )
    }

    // As there are no (more) _additionalKeys, [this] object itself
    // is found in which to put the value.

    if (additionalKeys.isEmpty()) {
        put(key, jsonValue ?: JSONObject.NULL)
        return this
    }

    // Otherwise, descend into the object under [key], creating it if
    // needed, and put the value there under the remaining keys.

    when (val existing = opt(key)) {
        is JSONObject -> existing.putValue(
            skipNull,
            jsonValue,
            additionalKeys.first(), *_additionalKeys)
        else -> put(
            key,
            JSONObject().putValue(
                skipNull, jsonValue,
                additionalKeys.first(), *_additionalKeys)
        )
    }

    // Under key there is now a JSONObject: an existing one is extended in place, while any other
    // value there is replaced by a new object.
    return this
}

/**
 * Put the Map<String, Any?> into this JSONObject under [keys].
 * Without [keys], the new [JSONObject] made from the map is returned.
 *
 * TIP: Use [getMap] to get the Map<String, Any?> back out again.
 */
internal fun JSONObject.putMapValue(
    skipNull: Boolean,
    map: Map<String, Any?>?,
    vararg keys: String
): JSONObject {

    val count = keys.size

    // Each entry goes through putValue, so entries get the same conversion, and with skipNull
    // their null values are left out of mapObject.
    if (map != null) {
        val mapObject = JSONObject()
        for (key in map.keys) {
            mapObject.putValue(skipNull, map[key], key)
        }
        // With several keys the map object is nested along the path, and with one key it goes
        // directly under that key; in both cases the receiver is returned. With no keys, the new
        // map object itself is returned.
        return when {
            count > 1 -> putValue(
                skipNull, mapObject, keys.first(), *keys.copyOfRange(1, count)
            )
            count == 1 -> return putValue(
                skipNull, mapObject, keys.first()
            )
            else -> mapObject
        }
    }

    if (skipNull || count == 0) return this

    when {
        count > 1 -> putValue(
            skipNull, null, keys.first(), *keys.copyOfRange(1, count)
        )
        else -> putValue(skipNull, null, keys.first())
    }

    return this
}

/**
 * Return the [JSONObject] value under [key] and [additionalKeys] as a
 * Map<String, Any?> whose values are created from their inner [JSONObject]s
 * by [instantiator] or, if that is not given, by [instantiate].
 *
 * @see putMapValue
 */
fun JSONObject.getMap(
    instantiator: JSONInstantiator<*>? = null,
    instantiate: ((JSONObject) -> Any?)? = null,
    key: String, vararg additionalKeys: String
): Map<String, Any?>? {
    // Returns null when optObject finds nothing under the key path.
    val thisObject = optObject(key, *additionalKeys) ?: return null
    val map = mutableMapOf<String, Any?>()
    for (k in thisObject.keys()) {
        val anyValue = thisObject.opt(k)
        // NULL entries map to null, and nested objects are built by instantiator, or by
        // instantiate only when no instantiator is given. Any other value, such as a string or
        // number, fails with JSONException.
        map[k] = when (anyValue) {
            JSONObject.NULL -> null
            is JSONObject -> when {
                instantiator != null ->
                    instantiator.fromJson(anyValue)
                instantiate != null -> instantiate(anyValue)
                else -> throw JSONException("Neither instantiator nor instantiate given.")
            }
            else ->
                throw JSONException("$k is not a json object.")
        }
    }
    return map.toMap()
}


/**
 * Equal classes are required, so a JSONObject subclass never equals a plain one; values are
 * compared with equals, so numbers must also match in type, and 1 differs from 1.0.
 */
fun JSONObject.jsonEquals(other: Any?): Boolean = when {
    // Same memory location:
    this === other -> true
    // Not JSONObjects:
    other == null || javaClass != other.javaClass -> false
    // Convert to Map<String, Any?>, which will compare all native values,
    // returning false for any mismatches.
    else -> toMap() == (other as JSONObject).toMap()
}
