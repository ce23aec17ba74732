/*
 * Converts a JSONArray into plain Kotlin lists and maps, one level at a time.
 */
@file:JvmName("JSONArrayExtensionsKt")

package technology.cariad.cat.utility.extensions

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Returns a conventional Kotlin [List] from the [JSONArray] the receiving [JSONArray] unwrapped
 * from the JSON representation.
 *
 * Each `JSONObject` encountered in the receiving [JSONArray] will be unwrapped
 * into a [Map] by [JSONObject.toMap]. Each `JSONArray` encountered in the receiving
 * [JSONArray] will be unwrapped into a [List] by [JSONArray.toUnwrappedList].
 * Values of `null` and [JSONObject.NULL] become `null`.
 */
fun JSONArray.toUnwrappedList(): List<Any?> {
	val list = mutableListOf<Any?>()
	for (i in 0 until length()) {
		// If unwrapping an element throws JSONException, only that element is dropped and the loop
		// goes on. The result can therefore be shorter than the array.
		try {
			val value = this.opt(i)

			// Nested JSONArrays recurse into this function, so the nesting depth of the result
			// matches the input.
			when (value) {
				is JSONObject ->
					list.add(
						value.toMap())
				is JSONArray ->
					list.add(
						value.toUnwrappedList())
				else ->
					list.add(
						if (value != null && value != JSONObject.NULL) value else null)
			}
		} catch (exception: JSONException) {}
	}
	return list.toList()
}
