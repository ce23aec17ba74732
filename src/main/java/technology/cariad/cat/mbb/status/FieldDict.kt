/*
 * Indexes a list of report fields by their key so that values can be looked up and converted by
 * key. Each getter returns null when the key is absent.
 */
package technology.cariad.cat.mbb.status

import technology.cariad.cat.utility.date.DateFormatting
import java.util.Date

class FieldDict(
	fields: List<Field>
) {
	private val fieldsByKey: MutableMap<StatusReportKey, Field> = mutableMapOf()

	internal fun getField(reportKey: StatusReportKey): Field? {
		return fieldsByKey[reportKey]
	}

	internal fun getDouble(reportKey: StatusReportKey): Double? {
		return getField(reportKey)?.asDouble()
	}

	internal fun getInteger(reportKey: StatusReportKey): Int? {
		return getField(reportKey)?.asInteger()
	}

	internal fun getString(reportKey: StatusReportKey): String? {
		return getField(reportKey)?.asString()
	}

	internal fun getDate(reportKey: StatusReportKey): Date? {
		val field = getField(reportKey)

		return if (field != null) {
			DateFormatting.utcFormatter.parseOrNull(field.sentDateString)
		} else {
			null
		}
	}

	/**
	 * This block runs after fieldsByKey is set up because it is declared later in the class. When
	 * two fields share a key, the last one in the list wins.
	 */
	init {
		for (field in fields) {
			fieldsByKey[field.id] = field
		}
	}
}
