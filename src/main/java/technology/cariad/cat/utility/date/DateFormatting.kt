/*
 * Holds one shared instance of each DateFormatter subclass, each created lazily on first access,
 * plus the UTC and GMT zones the formatters read. The colon-offset formatters delegate to
 * rfc3339Formatter and rfc3339MillisFormatter through this object, so those two instances back
 * several formats at once.
 */
package technology.cariad.cat.utility.date

import java.util.TimeZone

/**
 * Object to provide access to [DateFormatter]s.
 * See [DateFormatter] for further information.
 */
@Deprecated("")
object DateFormatting {

    private val millisFormatter: DateFormatter by lazy { MillisDateFormatter() }

    private val unixTimestampFormatter: DateFormatter by lazy { UnixTimestampDateFormatter() }

    val simpleDateFormatter: DateFormatter by lazy { SimpleDateFormatter() }

    val dateTimeFormatter: DateFormatter by lazy { DateTimeFormatter() }

    val dateTimeSecondsFormatter: DateFormatter by lazy { DateTimeSecondsFormatter() }

    private val shortDateFormatter: DateFormatter by lazy { ShortDateFormatter() }

    private val shortDateTimeFormatter: DateFormatter by lazy { ShortDateTimeFormatter() }

    private val shortDateTimeSecondsFormatter: DateFormatter by lazy {
        ShortDateTimeSecondsFormatter()
    }

    private val utcDateFormatter: DateFormatter by lazy { UtcDateFormatter() }

    private val utcWithoutSecondsFormatter: DateFormatter by lazy {
        UtcWithoutSecondsDateFormatter()
    }

    val iso8601Formatter: DateFormatter by lazy { Iso8601Formatter() }

    private val iso8601CommaMillisFormatter: DateFormatter by lazy { Iso8601CommaMillisFormatter() }

    val rfc3339Formatter: DateFormatter by lazy { Rfc3339Formatter() }

    private val rfc3339ColonOffsetFormatter: DateFormatter by lazy {
        Rfc3339ColonOffsetFormatter()
    }

    val rfc3339MillisFormatter: DateFormatter by lazy { Rfc3339MillisFormatter() }

    private val rfc3339CommaMillisFormatter: DateFormatter by lazy { Rfc3339CommaMillisFormatter() }

    private val rfc3339MillisColonOffsetFormatter: DateFormatter by lazy {
        Rfc3339MillisColonOffsetFormatter()
    }

    /**
     * Exposes the private utcDateFormatter under a public name; every read returns the same lazily
     * built instance.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    val utcFormatter
        get() = utcDateFormatter

    /**
     * Not cached: every read calls TimeZone.getTimeZone again.
     */
    val utcZone: TimeZone
        get() = TimeZone.getTimeZone("UTC")

    /**
     * The GMT-based formatters parse in this zone and apply the caller's zone only afterwards.
     */
    internal val gmtZone: TimeZone
        get() = TimeZone.getTimeZone("GMT")
}
