/*
 * Decodes JSONArrays into Kotlin lists. Every public decoder runs its per-element conversion
 * through mapOrNulls. A JSONException thrown during conversion escapes the whole call, and no
 * partial list is returned.
 */
@file:JvmName("JSONArrayDecodeExtensionsKt")

package technology.cariad.cat.utility.extensions

import java.util.Date

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import technology.cariad.cat.utility.json.JSONInstantiator

/**
 * The result has the same length and order as the array. Missing entries and JSON nulls become
 * null at their index, and convert is not called for them.
 */
fun <T> JSONArray.mapOrNulls(convert: (value: Any) -> T?): List<T?> {
	val list = mutableListOf<T?>()
	for (i in 0 until length()) {

		// opt returns JSONObject.NULL for an explicit JSON null, so both kinds of null are
		// checked.
		val value = opt(i)

		list.add(
			if (value != null && value != JSONObject.NULL) {
				convert(value)
			}
			else {
				null
			})
	}
	// The result is returned as a read-only copy, so later changes to list cannot reach the
	// caller.
	return list.toList()
}

/**
 * Returns a [List] that contains all the [Int]s from the [JSONArray] `this`.
 *
 * This method will place `null` for each value which represents [JSONObject.NULL].
 *
 * @throws JSONException
 * If at least one member of the [JSONArray] is neither
 * [Number], [String], [JSONObject.NULL], nor `null`, or is a [String] that is not a number.
 */
@Throws(JSONException::class)
fun JSONArray.toIntList(): List<Int?> =
	mapOrNulls {
		// Numbers are truncated toward zero: 2.9 gives 2, and the String "3.7" gives 3. "abc",
		// booleans and nested values throw.
		when (it) {
			is Number -> it.toInt()
			is String -> it.toDoubleOrNull()?.toInt() ?:
				throw JSONException("JSONArray contains no number Strings.")
			else -> throw JSONException("JSONArray contains no Ints.")
		}
	}

/**
 * Returns a [List] that contains all the values from the [JSONArray] `this`.
 *
 * This method will place `null` for each value which represents [JSONObject.NULL].
 *
 * @param instantiate
 * A [JSONObject] instantiation function that returns a new instance of type [T].
 *
 * @throws JSONException
 * If at least one member of the [JSONArray] is not a [JSONObject] and not
 * [JSONObject.NULL].
 */
fun <T> JSONArray.toObjectList(instantiate: (json: JSONObject) -> T?) : List<T?> =
	mapOrNulls {
		// instantiate may itself return null, and that null is kept in the list.
		when (it) {
			is JSONObject -> instantiate(it)
			else -> throw JSONException("JSONArray contains non JSONObjects.")
		}
	}

/**
 * Returns a [List] that contains all the values from the [JSONArray] `this`.
 *
 * This method uses the given [JSONInstantiator] to convert each member of the [JSONArray]
 * to its expected type. This method will place `null` for each value that represents
 * [JSONObject.NULL].
 *
 * @param instantiator
 * A [JSONInstantiator] from which [JSONInstantiator.fromJson] to instantiate members of the
 * [JSONArray].
 *
 * @throws JSONException
 * If at least one member of the [JSONArray] is not a [JSONObject] and not
 * [JSONObject.NULL].
 */
fun <T> JSONArray.toInstanceList(instantiator: JSONInstantiator<T>) =
	mapOrNulls {
		// A null returned by fromJson stays in the list at that index.
		when (it) {
			is JSONObject -> instantiator.fromJson(it)
			else -> throw JSONException("JSONArray contains non JSONObjects.")
		}
	}

/**
 * Returns a [List] that contains all the [String]s from the [JSONArray] `this`.
 *
 * This method will place `null` for each value which represents [JSONObject.NULL].
 *
 * @throws JSONException
 * If at least one member of the [JSONArray] is neither [String], [Number], [Boolean],
 * [Date] nor [JSONObject.NULL].
 */
fun JSONArray.toStringList(): List<String?> =
	mapOrNulls {
		// Numbers keep their stored text: a Double 1.0 becomes "1.0". Nested JSONObjects and
		// JSONArrays throw.
		when (it) {
			is String -> it
			is Number, is Boolean, is Date -> it.toString()
			else -> throw JSONException("JSONArray contains none String, Number, Boolean or Date.")
		}
	}
