/*
 * Optional readers and writers under the names that callers use. Each reads the value at key plus
 * additionalKeys through the path-aware readers of JSONObjectDecodeExtensions, which give null for
 * a missing or JSON null value and throw JSONException for a value of another type. The keys are
 * always spread, so JSONObject's own optString, optInt and optBoolean, which return "", 0 and false
 * for a missing key, are never chosen.
 */
package technology.cariad.cat.utility.extensions

import java.time.LocalDate
import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.time.LocalDateFormat

fun JSONObject.optStringOrNull(key: String, vararg additionalKeys: String): String? = optString(key, *additionalKeys)

fun JSONObject.optStringPath(key: String, vararg additionalKeys: String): String? = optString(key, *additionalKeys)

fun JSONObject.stringOrNull(key: String, vararg additionalKeys: String): String? = optString(key, *additionalKeys)

fun JSONObject.getStringPathOrNull(key: String, vararg additionalKeys: String): String? = optString(key, *additionalKeys)

fun JSONObject.getStringOrNull(key: String, vararg additionalKeys: String): String? = optString(key, *additionalKeys)

fun JSONObject.optNullableString(key: String, vararg additionalKeys: String): String? = optString(key, *additionalKeys)

fun JSONObject.decodeStringOrNull(key: String, vararg additionalKeys: String): String? = optString(key, *additionalKeys)

fun JSONObject.decodeOptionalString(key: String, vararg additionalKeys: String): String? = optString(key, *additionalKeys)

fun JSONObject.optIntOrNull(key: String, vararg additionalKeys: String): Int? = optInt(key, *additionalKeys)

fun JSONObject.optIntPath(key: String, vararg additionalKeys: String): Int? = optInt(key, *additionalKeys)

fun JSONObject.optInteger(key: String, vararg additionalKeys: String): Int? = optInt(key, *additionalKeys)

fun JSONObject.decodeIntOrNull(key: String, vararg additionalKeys: String): Int? = optInt(key, *additionalKeys)

fun JSONObject.optDoubleOrNull(key: String, vararg additionalKeys: String): Double? = optDouble(key, *additionalKeys)

fun JSONObject.optBooleanOrNull(key: String, vararg additionalKeys: String): Boolean? = optBoolean(key, *additionalKeys)

fun JSONObject.optBooleanPath(key: String, vararg additionalKeys: String): Boolean? = optBoolean(key, *additionalKeys)

fun JSONObject.booleanOrNull(key: String, vararg additionalKeys: String): Boolean? = optBoolean(key, *additionalKeys)

fun JSONObject.getBooleanOrNull(key: String, vararg additionalKeys: String): Boolean? = optBoolean(key, *additionalKeys)

fun JSONObject.getBooleanPathOrNull(key: String, vararg additionalKeys: String): Boolean? = optBoolean(key, *additionalKeys)

/**
 * A number is returned as stored, so a Long keeps every digit; a numeric string is read as a
 * Double.
 */
fun JSONObject.optNumberOrNull(key: String, vararg additionalKeys: String): Number? =
    optInstance(key, additionalKeys) {
        it as? Number ?: (it as? String)?.toDoubleOrNull()
            ?: throw JSONException("$key,${additionalKeys.joinToString(",")} no Number.")
    }

fun JSONObject.optNumberPath(key: String, vararg additionalKeys: String): Number? = optNumberOrNull(key, *additionalKeys)

fun JSONObject.numberOrNull(key: String, vararg additionalKeys: String): Number? = optNumberOrNull(key, *additionalKeys)

fun JSONObject.decodeJSONObject(key: String, vararg additionalKeys: String): JSONObject? = optObject(key, *additionalKeys)

/**
 * Reads the elements of the array at the path as Ints.
 */
fun JSONObject.decodeIntList(key: String, vararg additionalKeys: String): List<Int> = decodeStringList(key, *additionalKeys)

@Throws(JSONException::class)
fun JSONObject.getLocalDate(name: String, vararg additionalKeys: String, format: LocalDateFormat = LocalDateFormat.ISO_LOCAL_DATE): LocalDate =
    optLocalDate(format, name, *additionalKeys)
        ?: throw JSONException("$name,${additionalKeys.joinToString(",")} not found.")

inline fun <reified T : Enum<T>> JSONObject.getStringEnum(propertyName: String, vararg additionalKeys: String): T =
    decodeStringEnum(propertyName, *additionalKeys)

fun JSONObject.putIntOmitNull(integer: Int?, key: String, vararg additionalKeys: String) = putIntegerOmitNull(integer, key, *additionalKeys)

fun JSONObject.putJSONObject(jsonObject: JSONObject?, key: String, vararg additionalKeys: String) = putObject(jsonObject, key, *additionalKeys)

fun JSONObject.putLocalDateOmitNull(
    localDate: LocalDate?,
    format: LocalDateFormat = LocalDateFormat.ISO_LOCAL_DATE,
    key: String, vararg additionalKeys: String
) = putLocalDate(localDate, format, key, *additionalKeys)

/**
 * Each element is written as its serialize() object.
 */
fun JSONObject.putSerializableCollection(collection: Collection<JSONSerializable>?, key: String, vararg additionalKeys: String) =
    putCollection(collection, key, *additionalKeys)
