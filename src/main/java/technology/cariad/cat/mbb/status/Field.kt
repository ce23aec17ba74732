/*
 * Holds one entry of a status report: its key, a loosely typed value, and an optional text id,
 * received timestamp string and unit, which the secondary constructor reads from a JSONObject. The
 * as-methods convert the value on demand, so FieldDict can return a Double, Int or String, or null
 * when the value has another type.
 */
package technology.cariad.cat.mbb.status

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.optInstance
import technology.cariad.cat.utility.extensions.optNullableString

class Field(
	val id: StatusReportKey,
	val value: Any?,
	val textId: String?,
	val sentDateString: String?,
	val unit: String?
) {
	internal constructor(
		id: StatusReportKey,
		jsonObject: JSONObject
	) : this(
		id,
		value = jsonObject.optInstance("value") { it },
		textId = jsonObject.optNullableString("textId"),
		sentDateString = jsonObject.optNullableString("tsTssReceivedUtc"),
		unit = jsonObject.optNullableString("unit")
	)

	/**
	 * For example, 12 gives 12.0, "12.5" gives 12.5, and a string that is not a number gives null.
	 */
	internal fun asDouble(): Double? {
		return when (value) {
			is Number -> value.toDouble()
			is String -> value.toDoubleOrNull()
			else -> null
		}
	}

	/**
	 * Numbers are truncated toward zero, so 12.7 gives 12. The string "12.7" gives null, though,
	 * because toIntOrNull accepts only whole numbers.
	 */
	internal fun asInteger(): Int? {
		return when (value) {
			is Number -> value.toInt()
			is String -> value.toIntOrNull()
			else -> null
		}
	}

	internal fun asString(): String? {
		return when (value) {
			is Number -> value.toString()
			is String -> value
			else -> null
		}
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is Field) return false

		if (id != other.id) return false
		if (value != other.value) return false
		if (textId != other.textId) return false
		if (sentDateString != other.sentDateString) return false
		if (unit != other.unit) return false

		return true
	}

	override fun hashCode(): Int {
		var result = id.hashCode()
		result = 31 * result + (value?.hashCode() ?: 0)
		result = 31 * result + (textId?.hashCode() ?: 0)
		result = 31 * result + (sentDateString?.hashCode() ?: 0)
		result = 31 * result + (unit?.hashCode() ?: 0)
		return result
	}

	override fun toString(): String {
		return "Field(" +
			"id=$id, " +
			"value=$value, " +
			"textId=$textId, " +
			"sentDateString=$sentDateString, " +
			"unit=$unit" +
			")"
	}
}
