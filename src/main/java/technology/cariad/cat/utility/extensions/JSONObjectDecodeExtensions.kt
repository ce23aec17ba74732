/*
 * Reads typed values out of nested JSON objects by following a key path: the first key is looked
 * up on the receiver, every additional key but the last steps one object deeper, and the last key
 * names the value. Each type has a get variant that throws JSONException when no value can be
 * produced and an opt variant that returns null for missing or JSON null values but still throws
 * on a value of the wrong type. The instance, Base64 and string readers build on getObjectPath,
 * optObject and optString, so they share the same path-walking rules. Walking yields null when an
 * intermediate value is absent or JSON null, and throws when it is present but is not an object.
 */
package technology.cariad.cat.utility.extensions

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.utility.json.JSONInstantiator
import java.util.Date

/**
 * Get instance of JSONObject from a [JSONObject] and additional keys. Throws [JSONException] if instance is not
 * found.
 *
 * If [additionalKeys] array is empty the value at [key] is used as the instance. Else every key in
 * [key] and [additionalKeys] will be used as JSONObject key.
 */
fun <T : Any> JSONObject.requireInstance(
    key: String,
    additionalKeys: Array<out String> = emptyArray(),
    instantiate: (Any) -> T?
): T =
    when {
        // With no extra keys, get throws JSONException for a missing key. A JSON null, or a null
        // result from instantiate, falls through to the elvis throw below; e.g. key "id" gives the
        // message "id, not found." with a trailing comma, since the joined list is empty.
        additionalKeys.isEmpty() -> get(key).takeIf { it != JSONObject.NULL }?.let {
            instantiate(it)
        }
        else -> getObjectPath(
            key,
            *additionalKeys.copyOfRange(0, additionalKeys.size - 1)
        ).get(additionalKeys.last()).takeIf { it != JSONObject.NULL }?.let {
            // getObjectPath walks key plus every extra key except the last, and get then reads the
            // last one, throwing if it is absent; e.g. key "a" with extra keys "b","c" resolves a
            // → b and reads "c". A JSON null value is filtered out before instantiate, and the
            // returned instance is also compared with NULL.
            instantiate(it).takeIf { instance ->
                instance != JSONObject.NULL
            }
        }
    } ?: throw JSONException("$key,${additionalKeys.joinToString(",")} not found.")

/**
 * Get instance of JSONObject from a [JSONObject] and additional keys. Returns null if there is no JSONObject instance
 * stored.
 *
 * If [additionalKeys] array is empty the value at [key] is used as the instance. Else every key in
 * [key] and [additionalKeys] will be used as JSONObject key.
 */
fun <T : Any> JSONObject.optInstance(
    key: String,
    additionalKeys: Array<out String> = emptyArray(),
    instantiate: (Any) -> T?
): T? = when {
    // opt gives null for a missing key and NULL is filtered out before instantiate, so instantiate
    // only ever sees real values; a null returned by instantiate is passed on as the result.
    additionalKeys.isEmpty() -> opt(key)?.takeIf { it != JSONObject.NULL }?.let {
        instantiate(it)
    }
    else -> optObject(key, *additionalKeys.copyOfRange(0, additionalKeys.size - 1))
        ?.opt(additionalKeys.last())
        ?.takeIf { it != JSONObject.NULL }
        ?.let {
            // optObject walks key plus all extra keys except the last. With exactly one extra key
            // the copied range is empty, so optObject throws if the value at key is present but
            // not an object, instead of returning null.
            instantiate(it)
        }
}

/**
 * Get Base64 encoded Byte Array from a [JSONObject] and additional keys. Throws [JSONException] if key is not found
 * or the value is not valid Base64.
 *
 * [flags] Set of flags to use when decoding. see [android.util.Base64.decode] for more info.
 * [key] JSONObject key.
 * [additionalKeys] Additional JSONObject keys if needed.
 */
fun JSONObject.getBase64BytesWithFlags(flags: Int, key: String, vararg additionalKeys: String) =
    try {
        // getStringPath throws JSONException itself when the path is missing, and that exception
        // is not caught here. Numbers and booleans arrive as their text and are decoded as such.
        getStringPath(key, *additionalKeys)
            .decodeBase64(flags)
    } catch (e: IllegalArgumentException) {
        // Only an IllegalArgumentException from decodeBase64 is mapped, so callers see a single
        // JSONException type for both missing and malformed input.
        throw JSONException(
            "$key,${additionalKeys.joinToString(",")} not found or value is not a valid base64 encoded byte array."
        )
    }

/**
 * Get Base64 encoded Byte Array from a [JSONObject] and additional keys. Throws [JSONException] if key is not found.
 *
 * [key] JSONObject key.
 * [additionalKeys] Additional JSONObject keys if needed.
 */
fun JSONObject.getBase64Bytes(key: String, vararg additionalKeys: String) =
    getBase64BytesWithFlags(
        android.util.Base64.NO_WRAP,
        key,
        *additionalKeys
    )

/**
 * Get Base64 encoded Byte Array from a [JSONObject] and additional keys. Returns null if key is not found.
 * Throws [JSONException] if the value is not valid Base64.
 *
 * [flags] Set of flags to use when decoding. see [android.util.Base64.decode] for more info.
 * [key] JSONObject key.
 * [additionalKeys] Additional JSONObject keys if needed.
 */
fun JSONObject.optBase64BytesWithFlags(flags: Int, key: String, vararg additionalKeys: String) =
    try {
        // optString returns null for a missing key, a missing intermediate object or JSON null, so
        // the safe call skips decoding and the function returns null. A present value of the wrong
        // type still throws from optString.
        optString(key, *additionalKeys)
            ?.decodeBase64(flags)
    } catch (e: IllegalArgumentException) {
        // A value that is present but fails decoding becomes a JSONException here, never null.
        throw JSONException(
            "$key,${additionalKeys.joinToString(",")} not found or value is not a valid base64 encoded byte array."
        )
    }

/**
 * Get Base64 encoded Byte Array from a [JSONObject] and additional keys. Returns null if key is not found.
 *
 * [key] JSONObject key.
 * [additionalKeys] Additional JSONObject keys if needed.
 */
fun JSONObject.optBase64Bytes(key: String, vararg additionalKeys: String) =
    optBase64BytesWithFlags(
        android.util.Base64.NO_WRAP,
        key,
        *additionalKeys
    )

/**
 * Get Boolean from a [JSONObject] and additional keys. Throws [JSONException] if key is not found.
 *
 * [key] The JSONObject key.
 * [additionalKeys] Every key in [additionalKeys] will be used to access a (0..n) JSONObject hierarchy.
 */
fun JSONObject.getBooleanPath(key: String, vararg additionalKeys: String): Boolean {
    val copyOfKeys = additionalKeys.copyOf()
    val value = when {
        // Without extra keys, org.json's getBoolean decides the result: it throws for a missing
        // key or for a value that is neither a Boolean nor the string "true" or "false" in any
        // case.
        copyOfKeys.isEmpty() -> getBoolean(key)
        else -> opt(key)?.takeIf {
            it != JSONObject.NULL
        }?.let {
            // The first key must hold an object. A missing or NULL first value yields null and so
            // the "not found" message, while a value of any other type throws here.
            if(it is JSONObject) {
                var sub: JSONObject? = it
                // The loop visits every extra key except the last; e.g. key "a" with extra keys
                // "b","c" steps a → b and then reads "c" from b. With the single extra key "b" it
                // runs zero times and reads "b" from a.
                for (i in 0 until copyOfKeys.size - 1) {
                    sub = when (val next = sub?.opt(copyOfKeys[i])) {
                        is JSONObject -> next
                        JSONObject.NULL -> null
                        null -> null
                        else -> throw JSONException("${copyOfKeys[i]} is not a JSONObject")
                    }
                    // An absent or NULL intermediate value ends the walk with sub null, which the
                    // safe call below turns into the "not found" exception; a non-object
                    // intermediate throws instead.
                    if (sub == null) break
                }
                // The final key is read with getBoolean, so a missing or non-boolean final value
                // throws org.json's own exception and never reaches the elvis below.
                sub?.getBoolean(copyOfKeys.last())
            } else {
                throw JSONException("$key is not a JSONObject")
            }
        }
    }
    // Reached only when the first value or an intermediate object is missing or NULL; the message
    // joins all keys, e.g. "a,b,c not found."
    return value ?: throw JSONException("$key,${additionalKeys.joinToString(",")} not found.")
}

/**
 * Get Boolean instance of JSONObject from a [JSONObject] and additional keys. Returns null if key is not found.
 *
 * [key] The JSONObject key.
 * [additionalKeys] Every key in [additionalKeys] will be used to access a (0..n) JSONObject hierarchy.
 */
fun JSONObject.optBoolean(key: String, vararg additionalKeys: String): Boolean? {
    val copyOfKeys = additionalKeys.copyOf()
    return when {
        // A call with key alone resolves to JSONObject's member optBoolean(String), because Kotlin
        // prefers members. This branch runs only when the keys are spread from an array, even an
        // empty one.
        copyOfKeys.isEmpty() -> opt(key)?.let {
            when {
                it == JSONObject.NULL -> null
                it is Boolean -> it
                // Strings are matched case-insensitively, so "TRUE" gives true and "False" gives
                // false; "yes", "1" or a number throws instead of returning null.
                it is String -> when {
                    it.equals("true", ignoreCase = true) -> true
                    it.equals("false", ignoreCase = true) -> false
                    else -> throw JSONException("$key,${additionalKeys.joinToString(",")} no Boolean.")
                }
                else -> throw JSONException("$key,${additionalKeys.joinToString(",")} no Boolean.")
            }
        }
        else -> opt(key)?.takeIf {
            it != JSONObject.NULL
        }?.let {
            // This is the same walk as getBooleanPath, except that every absence, including the
            // final key, yields null; only a wrong type throws.
            if(it is JSONObject) {
                var sub: JSONObject? = it
                for (i in 0 until copyOfKeys.size - 1) {
                    sub = when (val next = sub?.opt(copyOfKeys[i])) {
                        is JSONObject -> next
                        JSONObject.NULL -> null
                        null -> null
                        else -> throw JSONException("${copyOfKeys[i]} is not a JSONObject")
                    }
                    if (sub == null) break
                }
                // The final value gets the same Boolean-or-string parsing as the single-key
                // branch, and a JSON null here returns null.
                sub?.opt(copyOfKeys.last())?.takeIf {
                    it != JSONObject.NULL
                }?.let {
                    when {
                        it is Boolean -> it
                        it is String -> when {
                            it.equals("true", ignoreCase = true) -> true
                            it.equals("false", ignoreCase = true) -> false
                            else -> throw JSONException("$key,${additionalKeys.joinToString(",")} no Boolean.")
                        }
                        else -> throw JSONException("$key,${additionalKeys.joinToString(",")} no Boolean.")
                    }
                }
            } else {
                throw JSONException("$key is not a JSONObject")
            }
        }
    }
}

/**
 * Get Double from a [JSONObject] and additional keys. Throws [JSONException] if key is not found.
 *
 * [key] The JSONObject key.
 * [additionalKeys] Every key in [additionalKeys] will be used to access a (0..n) JSONObject hierarchy.
 */
fun JSONObject.getDoublePath(key: String, vararg additionalKeys: String): Double {
    val copyOfKeys = additionalKeys.copyOf()
    val value = when {
        // org.json's getDouble also accepts numeric strings, and it throws for a missing or
        // non-numeric value.
        copyOfKeys.isEmpty() -> getDouble(key)
        else -> opt(key)?.takeIf {
            it != JSONObject.NULL
        }?.let {
            if(it is JSONObject) {
                var sub: JSONObject? = it
                for (i in 0 until copyOfKeys.size - 1) {
                    sub = when (val next = sub?.opt(copyOfKeys[i])) {
                        is JSONObject -> next
                        JSONObject.NULL -> null
                        null -> null
                        else -> throw JSONException("${copyOfKeys[i]} is not a JSONObject")
                    }
                    if (sub == null) break
                }
                // Only a missing or NULL first or intermediate value leaves value null for the
                // throw below; a missing final key throws from getDouble.
                sub?.getDouble(copyOfKeys.last())
            } else {
                throw JSONException("$key is not a JSONObject")
            }
        }
    }
    return value ?: throw JSONException("$key,${additionalKeys.joinToString(",")} not found.")
}

/**
 * Get Double instance of JSONObject from a [JSONObject] and additional keys. Returns null if key is not found.
 *
 * [key] The JSONObject key.
 * [additionalKeys] Every key in [additionalKeys] will be used to access a (0..n) JSONObject hierarchy.
 */
fun JSONObject.optDouble(key: String, vararg additionalKeys: String): Double? {
    val copyOfKeys = additionalKeys.copyOf()
    return when {
        copyOfKeys.isEmpty() -> opt(key)?.takeIf {
            it != JSONObject.NULL
        }?.let {
            when (it) {
                is Number -> it.toDouble()
                is String -> it.toDoubleOrNull()
                    ?: throw JSONException("$key,${additionalKeys.joinToString(",")} no Double.")
                else -> throw JSONException("$key,${additionalKeys.joinToString(",")} no Double.")
            }
        }
        else -> opt(key)?.takeIf {
            it != JSONObject.NULL
        }?.let {
            // A present first value that is not an object throws even in this opt variant; only
            // absence or NULL along the path produces null.
            if(it is JSONObject) {
                var sub: JSONObject? = it
                for (i in 0 until copyOfKeys.size - 1) {
                    sub = when (val next = sub?.opt(copyOfKeys[i])) {
                        is JSONObject -> next
                        JSONObject.NULL -> null
                        null -> null
                        else -> throw JSONException("${copyOfKeys[i]} is not a JSONObject")
                    }
                    if (sub == null) break
                }
                // The final value is converted by the same Number-or-string rule as the single-key
                // branch.
                sub?.opt(copyOfKeys.last())?.takeIf {
                    it != JSONObject.NULL
                }?.let {
                    when (it) {
                        is Number -> it.toDouble()
                        is String -> it.toDoubleOrNull()
                            ?: throw JSONException("$key,${additionalKeys.joinToString(",")} no Double.")
                        else -> throw JSONException("$key,${additionalKeys.joinToString(",")} no Double.")
                    }
                }
            } else {
                throw JSONException("$key is not a JSONObject")
            }
        }
    }
}

/**
 * Get instance of JSONObject from a [JSONObject] and additional keys. Throws [JSONException] if key is not found.
 *
 * [key] JSONObject key.
 * [additionalKeys] Additional JSONObject keys if needed.
 * [instantiate] Function to create instance out of JSONObject.
 */
fun <T> JSONObject.getObjectInstance(
    key: String, vararg additionalKeys: String, instantiate: (JSONObject) -> T
) = getObjectPath(key, *additionalKeys).let {
    // The object comes from getObjectPath, so all of its throwing rules apply before instantiate
    // runs; instantiate may still return null, and that null is passed through.
    instantiate(it)
}

/**
 * Instantiates [JSONObject] using [instantiator]. Throws [JSONException] if key is not found.
 *
 * [instantiator] Instantiator to create instance out of JSONObject.
 * [key] JSONObject key.
 * [additionalKeys] Additional JSONObject keys if needed.
 */
fun <T> JSONObject.getObjectInstantiated(
    instantiator: JSONInstantiator<T>,
    key: String,
    vararg additionalKeys: String
) = getObjectPath(key, *additionalKeys).let {
    // fromJson receives the resolved nested object, never NULL, because getObjectPath has already
    // rejected missing and non-object values.
    instantiator.fromJson(it)
}

/**
 * Get instance of JSONObject from a [JSONObject] and additional keys. Returns null if key is not found.
 *
 * [key] JSONObject key.
 * [additionalKeys] Additional JSONObject keys if needed.
 * [instantiate] Function to create instance out of JSONObject.
 */
fun <T> JSONObject.optObjectInstance(
    key: String, vararg additionalKeys: String, instantiate: (JSONObject) -> T
) = optObject(key, *additionalKeys)?.let {
    // optObject returns null for a missing or NULL path, which skips instantiate; a present
    // non-object value at the path throws instead.
    instantiate(it)
}

/**
 * Instantiates [JSONObject] using [instantiator]. Returns null if key is not found.
 *
 * [instantiator] Instantiator to create instance out of JSONObject.
 * [key] JSONObject key.
 * [additionalKeys] Additional JSONObject keys if needed.
 */
fun <T> JSONObject.optObjectInstantiated(
    instantiator: JSONInstantiator<T>,
    key: String,
    vararg additionalKeys: String
) = optObject(key, *additionalKeys)?.let {
    // Follows the same null rule as optObjectInstance, with the instantiator's fromJson in place
    // of a lambda.
    instantiator.fromJson(it)
}

/**
 * Get Int from a [JSONObject] and additional keys. Throws [JSONException] if key is not found.
 *
 * [key] The JSONObject key.
 * [additionalKeys] Every key in [additionalKeys] will be used to access a (0..n) JSONObject hierarchy.
 */
fun JSONObject.getIntPath(key: String, vararg additionalKeys: String): Int {
    val copyOfKeys = additionalKeys.copyOf()
    val value = when {
        // org.json's getInt coerces numbers and numeric strings, and it throws for a missing or
        // non-numeric value.
        copyOfKeys.isEmpty() -> getInt(key)
        else -> opt(key)?.takeIf {
            it != JSONObject.NULL
        }?.let {
            if(it is JSONObject) {
                var sub: JSONObject? = it
                // For n extra keys the walk visits indices 0 to n-2, leaving the last key for
                // getInt below.
                for(i in 0.until(copyOfKeys.size - 1)) {
                    sub = when(val next = sub?.opt(copyOfKeys[i])) {
                        is JSONObject -> next
                        JSONObject.NULL -> null
                        null -> null
                        else -> throw JSONException("${copyOfKeys[i]} is not a JSONObject")
                    }
                    if(sub == null) break
                }
                // A missing final key throws from getInt; only a gap earlier in the path reaches
                // the "not found" throw.
                sub?.getInt(copyOfKeys.last())
            } else {
                throw JSONException("$key is not a JSONObject")
            }
        }
    }
    return value ?: throw JSONException("$key,${additionalKeys.joinToString(",")} not found.")
}

/**
 * Get Int instance of JSONObject from a [JSONObject] and additional keys. Returns null if key is not found.
 *
 * [key] The JSONObject key.
 * [additionalKeys] Every key in [additionalKeys] will be used to access a (0..n) JSONObject hierarchy.
 */
fun JSONObject.optInt(key: String, vararg additionalKeys: String): Int? {
    val copyOfKeys = additionalKeys.copyOf()
    return when {
        copyOfKeys.isEmpty() -> opt(key)?.takeIf {
            it != JSONObject.NULL
        }?.let {
            // Conversion truncates toward zero, so 3.9 and "3.9" both give 3. A stored Long is
            // narrowed by keeping its low 32 bits, so 4294967297 becomes 1, while a string goes
            // through Double, whose toInt clamps, so "4294967297" gives 2147483647.
            when (it) {
                is Number -> it.toInt()
                is String -> it.toDoubleOrNull()?.toInt()
                    ?: throw JSONException("$key,${additionalKeys.joinToString(",")} no Int.")
                else -> throw JSONException("$key,${additionalKeys.joinToString(",")} no Int.")
            }
        }
        else -> opt(key)?.takeIf {
            it != JSONObject.NULL
        }?.let {
            // A non-object first value throws; a missing or NULL value anywhere along the path
            // yields null.
            if(it is JSONObject) {
                var sub: JSONObject? = it
                for (i in 0 until copyOfKeys.size - 1) {
                    sub = when (val next = sub?.opt(copyOfKeys[i])) {
                        is JSONObject -> next
                        JSONObject.NULL -> null
                        null -> null
                        else -> throw JSONException("${copyOfKeys[i]} is not a JSONObject")
                    }
                    if (sub == null) break
                }
                // The final value gets the same truncating Number-or-string conversion as the
                // single-key branch.
                sub?.opt(copyOfKeys.last())?.takeIf {
                    it != JSONObject.NULL
                }?.let {
                    when (it) {
                        is Number -> it.toInt()
                        is String -> it.toDoubleOrNull()?.toInt()
                            ?: throw JSONException("$key,${additionalKeys.joinToString(",")} no Int.")
                        else -> throw JSONException("$key,${additionalKeys.joinToString(",")} no Int.")
                    }
                }
            } else {
                throw JSONException("$key is not a JSONObject")
            }
        }
    }
}

/**
 * Get JSONArray from a [JSONObject] and additional keys. Throws [JSONException] if key is not found.
 *
 * [key] The JSONObject key.
 * [additionalKeys] Every key in [additionalKeys] will be used to access a (0..n) JSONObject hierarchy.
 */
fun JSONObject.getArrayPath(key: String, vararg additionalKeys: String): JSONArray {
    val copyOfKeys = additionalKeys.copyOf()
    val value = when {
        // Arrays have no coercion: getJSONArray throws unless the value is a JSONArray.
        copyOfKeys.isEmpty() -> getJSONArray(key)
        else -> opt(key)?.takeIf {
            it != JSONObject.NULL
        }?.let {
            if(it is JSONObject) {
                var sub: JSONObject? = it
                for (i in 0 until copyOfKeys.size - 1) {
                    sub = when (val next = sub?.opt(copyOfKeys[i])) {
                        is JSONObject -> next
                        JSONObject.NULL -> null
                        null -> null
                        else -> throw JSONException("${copyOfKeys[i]} is not a JSONObject")
                    }
                    if (sub == null) break
                }
                // A missing final key or a non-array final value throws from getJSONArray, while a
                // gap earlier in the path leads to the "not found" throw.
                sub?.getJSONArray(copyOfKeys.last())
            } else {
                throw JSONException("$key is not a JSONObject")
            }
        }
    }
    return value ?: throw JSONException("$key,${additionalKeys.joinToString(",")} not found.")
}

/**
 * Get JSONArray instance of JSONObject from a [JSONObject] and additional keys. Returns null if key is not found.
 *
 * [key] The JSONObject key.
 * [additionalKeys] Every key in [additionalKeys] will be used to access a (0..n) JSONObject hierarchy.
 */
fun JSONObject.optArray(key: String, vararg additionalKeys: String): JSONArray? {
    val copyOfKeys = additionalKeys.copyOf()
    return when {
        copyOfKeys.isEmpty() -> opt(key)?.takeIf {
            it != JSONObject.NULL
        }?.let {
            // Only a real JSONArray is returned; a string, number or object at the key throws
            // instead of yielding null.
            when (it) {
                is JSONArray -> it
                else -> throw JSONException("$key,${additionalKeys.joinToString(",")} no JSONArray.")
            }
        }
        else -> opt(key)?.takeIf {
            it != JSONObject.NULL
        }?.let {
            if(it is JSONObject) {
                var sub: JSONObject? = it
                for (i in 0 until copyOfKeys.size - 1) {
                    sub = when (val next = sub?.opt(copyOfKeys[i])) {
                        is JSONObject -> next
                        JSONObject.NULL -> null
                        null -> null
                        else -> throw JSONException("${copyOfKeys[i]} is not a JSONObject")
                    }
                    if (sub == null) break
                }
                // A missing or NULL final value yields null, and any non-array final value throws.
                sub?.opt(copyOfKeys.last())?.takeIf {
                    it != JSONObject.NULL
                }?.let {
                    when (it) {
                        is JSONArray -> it
                        else -> throw JSONException("$key,${additionalKeys.joinToString(",")} no JSONArray.")
                    }
                }
            } else {
                throw JSONException("$key is not a JSONObject")
            }
        }
    }
}

/**
 * Get JSONObject instance from a [JSONObject] and additional keys. Throws [JSONException] if key is not found.
 *
 * [key] JSONObject key.
 * [additionalKeys] Additional JSONObject keys if needed.
 */
fun JSONObject.getObjectPath(key: String, vararg additionalKeys: String): JSONObject {
    val copyOfKeys = additionalKeys.copyOf()
    val value = when {
        // The instance readers rely on this path reader; getJSONObject throws for a missing key or
        // a non-object value.
        copyOfKeys.isEmpty() -> getJSONObject(key)
        else -> opt(key)?.takeIf {
            it != JSONObject.NULL
        }?.let {
            if(it is JSONObject) {
                var sub: JSONObject? = it
                for (i in 0 until copyOfKeys.size - 1) {
                    sub = when (val next = sub?.opt(copyOfKeys[i])) {
                        is JSONObject -> next
                        JSONObject.NULL -> null
                        null -> null
                        else -> throw JSONException("${copyOfKeys[i]} is not a JSONObject")
                    }
                    if (sub == null) break
                }
                // The final key must hold an object: a missing, NULL or non-object final value
                // throws from getJSONObject, while a missing or NULL intermediate value gives null
                // and the "not found" throw below.
                sub?.getJSONObject(copyOfKeys.last())
            } else {
                throw JSONException("$key is not a JSONObject")
            }
        }
    }
    return value ?: throw JSONException("$key,${additionalKeys.joinToString(",")} not found.")
}

/**
 * Get instance of JSONObject from a [JSONObject] and additional keys. Returns null if key is not found.
 *
 * [key] JSONObject key.
 * [additionalKeys] Additional JSONObject keys if needed.
 */
fun JSONObject.optObject(key: String, vararg additionalKeys: String): JSONObject? {
    val copyOfKeys = additionalKeys.copyOf()
    return when {
        // Unlike JSONObject's own optJSONObject, a present non-object value throws here rather
        // than returning null.
        copyOfKeys.isEmpty() -> opt(key)?.takeIf {
            it != JSONObject.NULL
        }?.let {
            when (it) {
                is JSONObject -> it
                else -> throw JSONException("$key,${additionalKeys.joinToString(",")} no JSONObject.")
            }
        }
        else -> opt(key)?.takeIf {
            it != JSONObject.NULL
        }?.let {
            if(it is JSONObject) {
                var sub: JSONObject? = it
                for (i in 0 until copyOfKeys.size - 1) {
                    sub = when (val next = sub?.opt(copyOfKeys[i])) {
                        is JSONObject -> next
                        JSONObject.NULL -> null
                        null -> null
                        else -> throw JSONException("${copyOfKeys[i]} is not a JSONObject")
                    }
                    if (sub == null) break
                }
                // A missing or NULL final value yields null, and any non-object final value
                // throws.
                sub?.opt(copyOfKeys.last())?.takeIf {
                    it != JSONObject.NULL
                }?.let {
                    when (it) {
                        is JSONObject -> it
                        else -> throw JSONException("$key,${additionalKeys.joinToString(",")} no JSONObject.")
                    }
                }
            } else {
                throw JSONException("$key is not a JSONObject")
            }
        }
    }
}

/**
 * Get Long from a [JSONObject] and additional keys. Throws [JSONException] if key is not found.
 *
 * [key] The JSONObject key.
 * [additionalKeys] Every key in [additionalKeys] will be used to access a (0..n) JSONObject hierarchy.
 */
fun JSONObject.getLongPath(key: String, vararg additionalKeys: String): Long {
    val copyOfKeys = additionalKeys.copyOf()
    val value = when {
        // getLong from org.json also accepts numeric strings, and it throws for missing or
        // non-numeric values.
        copyOfKeys.isEmpty() -> getLong(key)
        else -> opt(key)?.takeIf {
            it != JSONObject.NULL
        }?.let {
            if(it is JSONObject) {
                var sub: JSONObject? = it
                for (i in 0 until copyOfKeys.size - 1) {
                    sub = when (val next = sub?.opt(copyOfKeys[i])) {
                        is JSONObject -> next
                        JSONObject.NULL -> null
                        null -> null
                        else -> throw JSONException("${copyOfKeys[i]} is not a JSONObject")
                    }
                    if (sub == null) break
                }
                sub?.getLong(copyOfKeys.last())
            } else {
                throw JSONException("$key is not a JSONObject")
            }
        }
    }
    return value ?: throw JSONException("$key,${additionalKeys.joinToString(",")} not found.")
}

/**
 * Get Long instance of JSONObject from a [JSONObject] and additional keys. Returns null if key is not found.
 *
 * [key] The JSONObject key.
 * [additionalKeys] Every key in [additionalKeys] will be used to access a (0..n) JSONObject hierarchy.
 */
@Throws(JSONException::class)
fun JSONObject.optLong(key: String, vararg additionalKeys: String): Long? {
    // The @Throws annotation only declares JSONException for Java callers; the function throws it
    // for any present value on the path that has the wrong type.
    val copyOfKeys = additionalKeys.copyOf()
    return when {
        copyOfKeys.isEmpty() -> opt(key)?.takeIf {
            it != JSONObject.NULL
        }?.let {
            // Strings pass through Double before toLong, so "12.7" gives 12, but integers beyond
            // 2^53 round, e.g. "9007199254740993" gives 9007199254740992. A stored Long is
            // returned exactly.
            when (it) {
                is Number -> it.toLong()
                is String -> it.toDoubleOrNull()?.toLong()
                    ?: throw JSONException("$key,${additionalKeys.joinToString(",")} no Long.")
                else -> throw JSONException("$key,${additionalKeys.joinToString(",")} no Long.")
            }
        }
        else -> opt(key)?.takeIf {
            it != JSONObject.NULL
        }?.let {
            if(it is JSONObject) {
                var sub: JSONObject? = it
                for (i in 0 until copyOfKeys.size - 1) {
                    sub = when (val next = sub?.opt(copyOfKeys[i])) {
                        is JSONObject -> next
                        JSONObject.NULL -> null
                        null -> null
                        else -> throw JSONException("${copyOfKeys[i]} is not a JSONObject")
                    }
                    if (sub == null) break
                }
                // The final value gets the same Number-or-string conversion as the single-key
                // branch.
                sub?.opt(copyOfKeys.last())?.takeIf {
                    it != JSONObject.NULL
                }?.let {
                    when (it) {
                        is Number -> it.toLong()
                        is String -> it.toDoubleOrNull()?.toLong()
                            ?: throw JSONException("$key,${additionalKeys.joinToString(",")} no Long.")
                        else -> throw JSONException("$key,${additionalKeys.joinToString(",")} no Long.")
                    }
                }
            } else {
                throw JSONException("$key is not a JSONObject")
            }
        }
    }
}

/**
 * Get String from a [JSONObject] and additional keys. Throws [JSONException] if key is not found.
 *
 * [key] The JSONObject key.
 * [additionalKeys] Every key in [additionalKeys] will be used to access a (0..n) JSONObject hierarchy.
 */
fun JSONObject.getStringPath(key: String, vararg additionalKeys: String) =
    optString(key, *additionalKeys)
        ?: throw JSONException("$key,${additionalKeys.joinToString(",")} not found.")

/**
 * Get String instance of JSONObject from a [JSONObject] and additional keys. Returns null if key is not found.
 *
 * [key] The JSONObject key.
 * [additionalKeys] Every key in [additionalKeys] will be used to access a (0..n) JSONObject hierarchy.
 */
fun JSONObject.optString(key: String, vararg additionalKeys: String): String? {
    val copyOfKeys = additionalKeys.copyOf()
    return when {
        // getStringPath and the Base64 readers call this function with spread keys, which keeps
        // JSONObject's member optString(String) from being chosen.
        copyOfKeys.isEmpty() -> opt(key)?.takeIf {
            it != JSONObject.NULL
        }?.let {
            // Numbers, booleans and Date values become text through toString, e.g. 42 gives "42"
            // and true gives "true". A nested JSONObject or JSONArray throws instead of being
            // serialized.
            when (it) {
                is String -> it
                is Number, is Boolean, is Date -> it.toString()
                else -> throw JSONException("$key,${additionalKeys.joinToString(",")} no String, Number, Boolean or Date.")
            }
        }
        else -> opt(key)?.takeIf {
            it != JSONObject.NULL
        }?.let {
            if(it is JSONObject) {
                var sub: JSONObject? = it
                for (i in 0 until copyOfKeys.size - 1) {
                    sub = when (val next = sub?.opt(copyOfKeys[i])) {
                        is JSONObject -> next
                        JSONObject.NULL -> null
                        null -> null
                        else -> throw JSONException("${copyOfKeys[i]} is not a JSONObject")
                    }
                    if (sub == null) break
                }
                // The final value is converted by the same rule. A missing or NULL final key
                // yields null, which getStringPath turns into its "not found" exception.
                sub?.opt(copyOfKeys.last())?.takeIf {
                    it != JSONObject.NULL
                }?.let {
                    when (it) {
                        is String -> it
                        is Number, is Boolean, is Date -> it.toString()
                        else -> throw JSONException("$key,${additionalKeys.joinToString(",")} no String, Number, Boolean or Date.")
                    }
                }
            } else {
                throw JSONException("$key is not a JSONObject")
            }
        }
    }
}
