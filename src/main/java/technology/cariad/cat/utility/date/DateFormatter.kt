/*
 * Shared base for the date formatters: each subclass supplies a zone, a parse pattern and a format
 * pattern, and this class turns them into a root-locale SimpleDateFormat for both directions.
 * Parsing flows from parseOrNull to parseOrNullInternal to tryParse, which wraps the outcome in
 * Success or Failure. parseOrNullInternal then logs any Failure as a warning and returns null.
 * Subclasses override parseOrNull to reshape input before this path, or override format to bypass
 * it.
 */
package technology.cariad.cat.utility.date

import java.util.Date
import java.util.TimeZone

import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.extensions.utilityModuleName
import technology.cariad.cat.utility.extensions.warnFailureWithModule
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

/**
 * Used internally for date-time resolving.
 */
@Deprecated("")
abstract class DateFormatter {

    /**
     * Uses the format pattern, not the parse pattern, and builds a new SimpleDateFormat on every
     * call.
     */
    internal open fun format(date: Date, timeZone: TimeZone): String {
        return createSimpleDateFormat(getFormatPattern(), timeZone).format(date)
    }

    abstract fun getZone(): TimeZone

    @Suppress("MemberVisibilityCanBePrivate")
    abstract fun getParsePattern(): String

    abstract fun getFormatPattern(): String

    fun tryParse(
        format: String,
        dateString: String,
        timeZone: TimeZone
    ): Result<Date, SDKError> {
        // Any exception, whether from building the format with a bad pattern or from parsing,
        // becomes a Failure that carries the pattern that was tried.
        return try {
            val date = createSimpleDateFormat(format, timeZone).parse(dateString)
            // A null from parse also becomes a Failure, so Success always holds a non-null Date.
            date?.let {
                Success(result = date)
            } ?: Failure(
                error = FormatError(
                    expectedFormat = format,
                    exception = IllegalStateException("$dateString could not be parsed.")
                )
            )
        } catch (ex: Exception) {
            Failure(error = FormatError(expectedFormat = format, exception = ex))
        }
    }

    /**
     * Tries to parse a date as [Date] from a [String]. If parsing fails or
     * [dateString] is nil the function will return null.
     *
     * @param dateString The date-time as string e.g. "2022-04-22T10:25:14Z".
     * @return An optional parsed [Date].
     */
    internal open fun parseOrNull(dateString: String?, timeZone: TimeZone = getZone()): Date? {
        return parseOrNullInternal(
            dateString = dateString,
            timeZone = timeZone
        )
    }

    fun parseOrNullInternal(
        format: String = getParsePattern(),
        dateString: String?,
        timeZone: TimeZone = getZone()
    ): Date? =
        when {
            // Null or empty input returns null straight away, without parsing or logging.
            dateString.isNullOrEmpty() -> null
            else -> {
                when (
                    val result = tryParse(
                        format = format,
                        dateString = dateString,
                        timeZone = timeZone
                    )
                ) {
                    is Success -> result.result
                    is Failure -> {
                        L.warnFailureWithModule(utilityModuleName, result) {
                            "parseOrNull(): Failed to parse date from $dateString."
                        }
                        null
                    }
                }
            }
        }

    internal data class FormatError(val expectedFormat: String, val exception: Exception) :
        SDKError
}
