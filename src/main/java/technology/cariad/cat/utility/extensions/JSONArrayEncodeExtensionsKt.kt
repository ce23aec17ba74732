/*
 * Appends collections to a JSONArray through putValues, either keeping nulls in place or dropping
 * them. A null collection appends nothing, and the receiver is returned for chaining.
 */
@file:JvmName("JSONArrayEncodeExtensionsKt")

package technology.cariad.cat.utility.extensions

import org.json.JSONArray
import org.json.JSONObject

/**
 * Puts [Collection] [values] into the receiving [JSONArray].
 */
fun JSONArray.putAll(values: Collection<Any?>?) = putValues(
	skipNull = false,
	values = values?.toTypedArray() ?: arrayOf())

/**
 * Puts [Collection] of non-`null` [values] into the receiving [JSONArray].
 */
fun JSONArray.putAllNonNull(values: Collection<Any?>?) = putValues(
	skipNull = true,
	values = values?.toTypedArray() ?: arrayOf())

/**
 * Puts [Collection] [values] into the receiving [JSONArray].
 *
 * @param skipNull
 * If `true`, values of `null` or [JSONObject.NULL] _will not be put in the_ [JSONArray].
 * If `false`, values of `null` or [JSONObject.NULL] _will be put as_ `null`.
 */
private fun JSONArray.putValues(skipNull: Boolean, vararg values: Any?): JSONArray {
	if (skipNull) {
		for (value in values) {
			// JSONObject.NULL is treated like a Kotlin null here, so both are skipped.
			val filtered = if (value == JSONObject.NULL)
				null
			else
				value
			filtered?.let { put(it.toJsonValue()) }
		}
	}
	else {
		for (value in values) {
			// Both kinds of null go in as null, so the array grows by exactly the number of
			// values.
			put(if (value == JSONObject.NULL)
				null
			else
				value.let { it?.toJsonValue() })
		}
	}

	return this
}
