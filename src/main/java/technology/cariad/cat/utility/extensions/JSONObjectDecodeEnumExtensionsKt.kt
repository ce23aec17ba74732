/*
 * Decodes enum constants from a JSONObject at a key path made of key plus additionalKeys, in
 * int-coded and string-coded forms. Each public function chooses how the raw value is fetched:
 * requireInstance for one required value, optInstance for an optional one, or decodeListWith for
 * an array. It then hands every raw value to a private converter. The converters accept a Number,
 * a String or a nested JSONObject. The first two are matched with findEnumByIntValue or
 * findEnumByStringValue, and the last goes to deserializeIntEnum or deserializeStringEnum. Any
 * other type, or a value with no matching constant, ends in JSONException.
 */
package technology.cariad.cat.utility.extensions

import kotlin.reflect.KClass
import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.utility.json.decodeIntEnum as deserializeIntEnum
import technology.cariad.cat.utility.json.decodeStringEnum as deserializeStringEnum

/**
 * Fetches the value with requireInstance and converts it with toIntEnum, so a bad value surfaces
 * as JSONException with the path in its message.
 */
@PublishedApi
internal fun JSONObject.decodeIntEnum(clazzOfT: KClass<*>, key: String, vararg additionalKeys: String):Enum<*>{
    return this.requireInstance(key, additionalKeys) { value -> value.toIntEnum(clazzOfT, key, additionalKeys) }
}

/**
 * A Number is narrowed with toInt before the lookup, so 2.9 is looked up as 2. A String is parsed
 * first, so "3" matches the same constant as 3, while "abc" or an unmatched number throws.
 * Messages join key and additionalKeys with commas: key "a" with extras "b" and "c" gives "a,b,c",
 * and with no extras the text ends in "a,".
 */
private fun Any.toIntEnum(clazzOfT: KClass<*>, key: String, additionalKeys: Array<out String>): Enum<*> {
    if(this is Number) return findEnumByIntValue(clazzOfT, this.toInt()) ?: throw JSONException("Invalid int at $key,${additionalKeys.joinToString(",")} for ${clazzOfT.java.simpleName}")
    if(this is String) {
        val byInt = this.toIntOrNull()?.let { findEnumByIntValue(clazzOfT, it) }
        if(byInt != null) return byInt
        throw JSONException("Invalid int at $key,${additionalKeys.joinToString(",")} for ${clazzOfT.java.simpleName}")
    }
    // Only a JSONObject gets past this check, so booleans, arrays and any other types are rejected
    // here.
    if(this !is JSONObject) throw JSONException("$key,${additionalKeys.joinToString(",")} is neither a int nor a serialized ${clazzOfT.java.simpleName}")
    return deserializeIntEnum(clazzOfT, this)
}

@PublishedApi
internal fun JSONObject.decodeIntEnumList(clazzOfT: KClass<*>, key: String, vararg additionalKeys: String):List<Enum<*>>?{
    // Each array element goes through parseIntEnum, so one bad element throws for the whole list.
    // A null result only happens when optArray yields null inside decodeListWith.
    return this.decodeListWith(key, additionalKeys) { value -> value.parseIntEnum(clazzOfT, key, additionalKeys) }
}

private fun Any.parseIntEnum(clazzOfT: KClass<*>, key: String, additionalKeys: Array<out String>): Enum<*> {
    if(this is Number) return findEnumByIntValue(clazzOfT, this.toInt()) ?: throw JSONException("Invalid int at $key,${additionalKeys.joinToString(",")} for ${clazzOfT.java.simpleName}")
    if(this is String) {
        val byInt = this.toIntOrNull()?.let { findEnumByIntValue(clazzOfT, it) }
        if(byInt != null) return byInt
        throw JSONException("Invalid int at $key,${additionalKeys.joinToString(",")} for ${clazzOfT.java.simpleName}")
    }
    if(this !is JSONObject) throw JSONException("$key,${additionalKeys.joinToString(",")} is neither a int nor a serialized ${clazzOfT.java.simpleName}")
    return deserializeIntEnum(clazzOfT, this)
}

@PublishedApi
internal fun JSONObject.decodeIntEnumOrNull(clazzOfT: KClass<*>, key: String, vararg additionalKeys: String):Enum<*>?{
    // parseIntEnumOrNull always returns a constant or throws, so a null from this function can
    // only come from optInstance.
    return this.optInstance(key, additionalKeys) { value -> value.parseIntEnumOrNull(clazzOfT, key, additionalKeys) }
}

private fun Any.parseIntEnumOrNull(clazzOfT: KClass<*>, key: String, additionalKeys: Array<out String>): Enum<*> {
    if(this is Number) return findEnumByIntValue(clazzOfT, this.toInt()) ?: throw JSONException("Invalid int at $key,${additionalKeys.joinToString(",")} for ${clazzOfT.java.simpleName}")
    if(this is String) {
        val byInt = this.toIntOrNull()?.let { findEnumByIntValue(clazzOfT, it) }
        if(byInt != null) return byInt
        throw JSONException("Invalid int at $key,${additionalKeys.joinToString(",")} for ${clazzOfT.java.simpleName}")
    }
    if(this !is JSONObject) throw JSONException("$key,${additionalKeys.joinToString(",")} is neither a int nor a serialized ${clazzOfT.java.simpleName}")
    return deserializeIntEnum(clazzOfT, this)
}

@PublishedApi
internal fun JSONObject.decodeStringEnum(clazzOfT: KClass<*>, key: String, vararg additionalKeys: String): Enum<*> {
    return this.requireInstance(key, additionalKeys) { value -> value.toStringEnum(clazzOfT, key, additionalKeys) }
}

/**
 * A String is looked up as it stands. A Number is looked up by its toString text, so 7 is searched
 * as "7". A value with no matching constant throws JSONException naming the path and the enum
 * class.
 */
private fun Any.toStringEnum(clazzOfT: KClass<*>, key: String, additionalKeys: Array<out String>): Enum<*> {
    if(this is String) return findEnumByStringValue(clazzOfT, this) ?: throw JSONException("Invalid string at $key,${additionalKeys.joinToString(",")} for ${clazzOfT.java.simpleName}")
    if(this is Number) return findEnumByStringValue(clazzOfT, this.toString()) ?: throw JSONException("Invalid string at $key,${additionalKeys.joinToString(",")} for ${clazzOfT.java.simpleName}")
    // A nested JSONObject is handed to deserializeStringEnum, and every other type is rejected.
    if(this !is JSONObject) throw JSONException("$key,${additionalKeys.joinToString(",")} is neither a string nor a serialized ${clazzOfT.java.simpleName}")
    return deserializeStringEnum(clazzOfT, this)
}

@PublishedApi
internal fun JSONObject.decodeStringEnumList(clazzOfT: KClass<*>, key: String, vararg additionalKeys: String):List<Enum<*>>?{
    // Elements go through parseStringEnum one at a time, so a single unmatched element fails the
    // whole list.
    return this.decodeListWith(key, additionalKeys) { value -> value.parseStringEnum(clazzOfT, key, additionalKeys) }
}

private fun Any.parseStringEnum(clazzOfT: KClass<*>, key: String, additionalKeys: Array<out String>): Enum<*> {
    if(this is String) return findEnumByStringValue(clazzOfT, this) ?: throw JSONException("Invalid string at $key,${additionalKeys.joinToString(",")} for ${clazzOfT.java.simpleName}")
    if(this is Number) return findEnumByStringValue(clazzOfT, this.toString()) ?: throw JSONException("Invalid string at $key,${additionalKeys.joinToString(",")} for ${clazzOfT.java.simpleName}")
    if(this !is JSONObject) throw JSONException("$key,${additionalKeys.joinToString(",")} is neither a string nor a serialized ${clazzOfT.java.simpleName}")
    return deserializeStringEnum(clazzOfT, this)
}

@PublishedApi
internal fun JSONObject.decodeStringEnumOrNull(clazzOfT: KClass<*>, key: String, vararg additionalKeys: String):Enum<*>?{
    // As in the int variant, parseStringEnumOrNull never yields null, so null here only reflects
    // optInstance.
    return this.optInstance(key, additionalKeys) { value -> value.parseStringEnumOrNull(clazzOfT, key, additionalKeys) }
}

private fun Any.parseStringEnumOrNull(clazzOfT: KClass<*>, key: String, additionalKeys: Array<out String>): Enum<*> {
    if(this is String) return findEnumByStringValue(clazzOfT, this) ?: throw JSONException("Invalid string at $key,${additionalKeys.joinToString(",")} for ${clazzOfT.java.simpleName}")
    if(this is Number) return findEnumByStringValue(clazzOfT, this.toString()) ?: throw JSONException("Invalid string at $key,${additionalKeys.joinToString(",")} for ${clazzOfT.java.simpleName}")
    if(this !is JSONObject) throw JSONException("$key,${additionalKeys.joinToString(",")} is neither a string nor a serialized ${clazzOfT.java.simpleName}")
    return deserializeStringEnum(clazzOfT, this)
}

/**
 * The typed forms that callers use: each passes the enum class of T to the decoder above.
 */
inline fun <reified T : Enum<T>> JSONObject.decodeIntEnum(propertyName: String, vararg additionalKeys: String): T =
    decodeIntEnum(T::class, propertyName, *additionalKeys) as T

inline fun <reified T : Enum<T>> JSONObject.decodeIntEnumOrNull(propertyName: String, vararg additionalKeys: String): T? =
    decodeIntEnumOrNull(T::class, propertyName, *additionalKeys) as T?

@Suppress("UNCHECKED_CAST")
inline fun <reified T : Enum<T>> JSONObject.decodeIntEnumList(propertyName: String, vararg additionalKeys: String): List<T>? =
    decodeIntEnumList(T::class, propertyName, *additionalKeys) as List<T>?

inline fun <reified T : Enum<T>> JSONObject.decodeStringEnum(propertyName: String, vararg additionalKeys: String): T =
    decodeStringEnum(T::class, propertyName, *additionalKeys) as T

inline fun <reified T : Enum<T>> JSONObject.decodeStringEnumOrNull(propertyName: String, vararg additionalKeys: String): T? =
    decodeStringEnumOrNull(T::class, propertyName, *additionalKeys) as T?

@Suppress("UNCHECKED_CAST")
inline fun <reified T : Enum<T>> JSONObject.decodeStringEnumList(propertyName: String, vararg additionalKeys: String): List<T>? =
    decodeStringEnumList(T::class, propertyName, *additionalKeys) as List<T>?
