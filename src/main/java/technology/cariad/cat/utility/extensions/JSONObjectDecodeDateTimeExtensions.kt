/*
 * Turns values stored in a JSONObject, reached by a top-level key and optionally a chain of nested
 * keys, into Date, Instant, LocalDate, LocalTime and OffsetDateTime values. Each type has an opt
 * reader that yields null when the path or value is absent. Some types also have a get reader that
 * calls the opt reader and turns its null into a JSONException. optDate and optInstant read the
 * raw element themselves, accepting epoch-millisecond numbers, numeric strings and already-typed
 * objects, and they walk nested objects by hand. The formatted readers instead fetch the value as
 * a string through the path-aware string helpers and hand it to a format object for parsing, and
 * no state is kept between calls.
 */
package technology.cariad.cat.utility.extensions

import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.TimeZone
import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.utility.date.DateFormatter
import technology.cariad.cat.utility.time.InstantFormat
import technology.cariad.cat.utility.time.LocalDateFormat
import technology.cariad.cat.utility.time.LocalTimeFormat

/**
 * Gets and deserializes a Date from a key-list that is either an Int or Long value.
 * @throws JSONException no Date known under that key-list.
 *
 */
@Throws(JSONException::class)
fun JSONObject.getDate(key: String, vararg additionalKeys: String): Date = optDate(key, *additionalKeys)
    ?: throw JSONException("$key,${additionalKeys.joinToString(",")} not found or value is not a deserialized Date.")

/**
 * Gets and parses a Date by the given DateFormatter from a key-list that is a String.
 * @throws JSONException element is not a String or does not match parsePattern.
 */
@Throws(JSONException::class)
fun JSONObject.getDateFormatted(dateFormatter: DateFormatter, key: String, vararg additionalKeys: String): Date =
    getDateFormattedInTimeZone(dateFormatter, dateFormatter.getZone(), key, *additionalKeys)

/**
 * Gets and parses a Date by the given DateFormatter and TimeZone from a key-list that is a String.
 * @throws JSONException element is not a String or does not match parsePattern
 */
@Throws(JSONException::class)
fun JSONObject.getDateFormattedInTimeZone(
    dateFormatter: DateFormatter,
    timeZone: TimeZone,
    key: String,
    vararg additionalKeys: String,
): Date = dateFormatter.parseOrNull(getStringPath(key, *additionalKeys), timeZone)
    ?: throw JSONException("$key,${additionalKeys.joinToString(",")} is not a String that match ${dateFormatter.getParsePattern()}.")

/**
 * Gets and deserializes an optional Date from a key-list that is either an Int or Long value.
 * @throws org.json.JSONException element is not a Date.
 */
@Throws(JSONException::class)
fun JSONObject.optDate(key: String, vararg additionalKeys: String): Date? {
    @Suppress("IfThenToElvis")
    return if (additionalKeys.isEmpty()) {
        // With a single key the element is read straight from this object, and an absent key or
        // JSON null both give null, so only a present, non-null value can throw. A string must
        // parse entirely as a Long: "1500" gives a Date 1500 ms after the epoch, while "15.0" or
        // "abc" throws. An Int is widened to Long first, and an existing Date is returned as is.
        when (val element = opt(key)) {
            null -> null
            JSONObject.NULL -> null
            is String -> element.toLongOrNull()?.let { Date(it) }
                ?: throw JSONException("$key,${additionalKeys.joinToString(",")} is neither a date nor a serialized Date.")

            is Int -> Date(element.toLong())
            is Long -> Date(element)
            is Date -> element
            else -> throw JSONException("$key,${additionalKeys.joinToString(",")} is neither a date nor a serialized Date.")
        }
    } else {
        // With nested keys, key names the outer object, every entry of additionalKeys but the last
        // names an inner object, and the last entry names the value itself. For key "a" and
        // additionalKeys ["b", "c"], the value is read from a.b.c.
        var lastObject = opt(key)
        // JSON null at the top level is treated like a missing key, so the whole lookup returns
        // null instead of failing the JSONObject check below.
        if (lastObject == JSONObject.NULL) {
            lastObject = null
        }
        if (lastObject != null) {
            // A present top-level value that is not an object cannot hold the remaining keys, so
            // this case throws instead of returning null.
            if (lastObject !is JSONObject) {
                throw JSONException("$key is not a JSONObject")
            }
            var parent: JSONObject? = lastObject
            // The loop runs size - 1 times so that the last key is kept for the value lookup. With
            // ["b", "c"] it visits only "b", and with a single additional key it does not run at
            // all.
            for (i in 0 until additionalKeys.size - 1) {
                // Once a step has turned out missing or null, the remaining intermediate keys are
                // skipped and the result becomes null.
                if (parent == null) break
                when (val element = parent.opt(additionalKeys[i])) {
                    is JSONObject -> {
                        parent = element
                    }

                    // A missing or null intermediate object ends the walk without an error,
                    // whereas a present value of any other non-object type throws below.
                    JSONObject.NULL -> parent = null
                    null -> parent = null
                    else -> {
                        // The message names only the intermediate key whose value was not an
                        // object, not the whole path.
                        throw JSONException("${additionalKeys[i]} is not a JSONObject")
                    }
                }
            }
            if (parent != null) {
                // The final element is converted with the same rules and the same errors as the
                // single-key branch above.
                when (val element = parent.opt(additionalKeys.last())) {
                    null -> null
                    JSONObject.NULL -> null
                    is String -> element.toLongOrNull()?.let { Date(it) }
                        ?: throw JSONException("$key,${additionalKeys.joinToString(",")} is neither a date nor a serialized Date.")

                    is Int -> Date(element.toLong())
                    is Long -> Date(element)
                    is Date -> element
                    else -> throw JSONException("$key,${additionalKeys.joinToString(",")} is neither a date nor a serialized Date.")
                }
            } else {
                // Reached when some intermediate key was missing or held JSON null.
                null
            }
        } else {
            // Reached when the top-level key was missing or held JSON null.
            null
        }
    }
}

/**
 * Gets and parses an optional Date by the given DateFormatter from a key-list that is a String.
 */
@Throws(JSONException::class)
fun JSONObject.optDateFormatted(dateFormatter: DateFormatter, key: String, vararg additionalKeys: String): Date? =
    optDateFormattedInTimeZone(dateFormatter, dateFormatter.getZone(), key, *additionalKeys)

/**
 * Gets and parses an optional Date by the given DateFormatter and TimeZone from a key-list that is a String.
 * @throws JSONException element is not a String or does not match parsePattern
 */
@Throws(JSONException::class)
fun JSONObject.optDateFormattedInTimeZone(
    dateFormatter: DateFormatter,
    timeZone: TimeZone,
    key: String,
    vararg additionalKeys: String,
): Date? = dateFormatter.parseOrNull(optString(key, *additionalKeys), timeZone)

// Instant

/**
 * Gets and extracts a serialized Instant from the element under the given key-list.
 * @throws JSONException no matching element for the given key-list.
 */
@Throws(JSONException::class)
fun JSONObject.getInstant(key: String, vararg additionalKeys: String): Instant =
    optInstant(key, *additionalKeys)
        ?: throw JSONException("$key,${additionalKeys.joinToString(",")} not found or value is not a serialized Instant.")

/**
 * Gets and decodes an Instant from the element under the given key-list.
 * @throws JSONException element is not an String (or representable as one) or the result does not match this formats pattern.
 */
@Throws(JSONException::class)
fun JSONObject.getInstantFormatted(instantFormat: InstantFormat, key: String, vararg additionalKeys: String): Instant =
    optInstantFormatted(instantFormat, key, *additionalKeys)
        ?: throw JSONException("$key,${additionalKeys.joinToString(",")} is neither a string nor matches it the format of $instantFormat.")

/**
 * Extracts a serialized Instant from the element under the given key-list.
 */
@Throws(JSONException::class)
fun JSONObject.optInstant(key: String, vararg additionalKeys: String): Instant? {
    @Suppress("IfThenToElvis")
    return if (additionalKeys.isEmpty()) {
        // Numbers and numeric strings are taken as epoch milliseconds, so 1500 or "1500" become
        // the Instant 1.5 s after the epoch, while a non-integer string throws. Date,
        // OffsetDateTime and ZonedDateTime objects are converted with toInstant. An Instant goes
        // through Instant.from, which yields an equal Instant. Any other type throws, while an
        // absent key or JSON null gives null.
        when (val element = opt(key)) {
            null -> null
            JSONObject.NULL -> null
            is String -> element.toLongOrNull()?.let { Instant.ofEpochMilli(it) }
                ?: throw JSONException("$key,${additionalKeys.joinToString(",")} does not match the format of a serialized Instant.")

            is Int -> Instant.ofEpochMilli(element.toLong())
            is Long -> Instant.ofEpochMilli(element)
            is Date -> element.toInstant()
            is Instant -> Instant.from(element)
            is OffsetDateTime -> element.toInstant()
            is ZonedDateTime -> element.toInstant()
            else -> throw JSONException("$key,${additionalKeys.joinToString(",")} is neither an Instant nor a serialized Instant.")
        }
    } else {
        // Walks the nested path exactly as optDate does: a non-object top-level or intermediate
        // value throws, while a missing or null step makes the result null.
        var lastObject = opt(key)
        if (lastObject == JSONObject.NULL) {
            lastObject = null
        }
        if (lastObject != null) {
            if (lastObject !is JSONObject) {
                throw JSONException("$key is not a JSONObject")
            }
            var parent: JSONObject? = lastObject
            // As in optDate, the last additional key is left out of the walk because it names the
            // value rather than an object.
            for (i in 0 until additionalKeys.size - 1) {
                if (parent == null) break
                when (val element = parent.opt(additionalKeys[i])) {
                    is JSONObject -> {
                        parent = element
                    }

                    JSONObject.NULL -> parent = null
                    null -> parent = null
                    else -> {
                        throw JSONException("${additionalKeys[i]} is not a JSONObject")
                    }
                }
            }
            if (parent != null) {
                // The final element is converted with the same rules and errors as the single-key
                // branch above, including epoch-millisecond strings and already-typed temporal
                // objects.
                when (val element = parent.opt(additionalKeys.last())) {
                    null -> null
                    JSONObject.NULL -> null
                    is String -> element.toLongOrNull()?.let { Instant.ofEpochMilli(it) }
                        ?: throw JSONException("$key,${additionalKeys.joinToString(",")} does not match the format of a serialized Instant.")

                    is Int -> Instant.ofEpochMilli(element.toLong())
                    is Long -> Instant.ofEpochMilli(element)
                    is Date -> element.toInstant()
                    is Instant -> Instant.from(element)
                    is OffsetDateTime -> element.toInstant()
                    is ZonedDateTime -> element.toInstant()
                    else -> throw JSONException("$key,${additionalKeys.joinToString(",")} is neither an Instant nor a serialized Instant.")
                }
            } else {
                // Reached when an intermediate key was missing or held JSON null.
                null
            }
        } else {
            // Reached when the top-level key was missing or held JSON null.
            null
        }
    }
}

/**
 * Decodes an Instant from the element under the given key-list.
 * @throws JSONException element is not an String (or representable as one) or the result does not match this formats pattern.
 */
@Throws(JSONException::class)
fun JSONObject.optInstantFormatted(instantFormat: InstantFormat, key: String, vararg additionalKeys: String): Instant? =
    optString(key, *additionalKeys)?.parseInstant(instantFormat)

// Local Date

fun JSONObject.optLocalDate(
    format: LocalDateFormat = LocalDateFormat.ISO_LOCAL_DATE,
    key: String,
    vararg additionalKeys: String
): LocalDate? = optString(key, *additionalKeys)?.parseLocalDate(format)

// Local Time

@Throws(JSONException::class)
fun JSONObject.getLocalTime(format: LocalTimeFormat, key: String, vararg additionalKeys: String): LocalTime =
    (optLocalTime(format, key, *additionalKeys)
        ?: throw JSONException("$key,${additionalKeys.joinToString(",")} is neither a string nor matches it the format of $format."))

/**
 * The safe call skips parsing when the string lookup yields null, so a missing path gives null
 * here. getLocalTime relies on that null to raise its JSONException.
 */
@Throws(JSONException::class)
fun JSONObject.optLocalTime(format: LocalTimeFormat, key: String, vararg additionalKeys: String): LocalTime? =
    optString(key, *additionalKeys)?.parseLocalTime(format)

// Offset Date Time

/**
 * Extracts a DateTime from the element under the given key-list and parses it.
 * @throws JSONException element is not an String (or representable as one) or the result does not match this formats pattern.
 */
@Throws(JSONException::class)
fun JSONObject.optOffsetDateTime(
    dateTimeFormatter: DateTimeFormatter,
    key: String,
    vararg additionalKeys: String
): OffsetDateTime? =
    optString(key, *additionalKeys)?.parseOffsetDateTime(dateTimeFormatter)
