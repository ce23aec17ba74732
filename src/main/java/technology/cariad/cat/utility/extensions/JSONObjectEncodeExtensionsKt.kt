/*
 * Wraps the generic putValue and putMapValue writers in typed setters for JSONObject. Each setter
 * takes a key plus optional extra keys that name a nested path. The OmitNull variants pass
 * skipNull as true, so a null value leaves the object untouched, while the plain variants write
 * JSONObject.NULL instead. Dates, times and bytes are turned into strings here, while Instant,
 * Date and JSONSerializable values are converted later inside putValue. Every setter returns the
 * receiver, so calls can be chained.
 */
package technology.cariad.cat.utility.extensions

import android.util.Base64

import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Date

import org.json.JSONArray
import org.json.JSONObject

import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.time.LocalDateFormat
import technology.cariad.cat.utility.time.LocalTimeFormat

/**
 * The date is formatted by the given LocalDateFormat, ISO local date by default. A null date adds
 * nothing, because the call goes through putStringOmitNull.
 */
fun JSONObject.putLocalDate(
    localDate: LocalDate?,
    format: LocalDateFormat = LocalDateFormat.ISO_LOCAL_DATE,
    key: String, vararg additionalKeys: String
) = putStringOmitNull(localDate?.let(format::format), key, *additionalKeys)


fun JSONObject.putBooleanOmitNull(boolean: Boolean?, key: String, vararg additionalKeys: String) =
    putValue(true, boolean, key, *additionalKeys)

fun JSONObject.putDoubleOmitNull(double: Double?, key: String, vararg additionalKeys: String) =
    putValue(true, double, key, *additionalKeys)

fun JSONObject.putIntegerOmitNull(integer: Int?, key: String, vararg additionalKeys: String) =
    putValue(true, integer, key, *additionalKeys)

fun JSONObject.putLongOmitNull(long: Long?, key: String, vararg additionalKeys: String) =
    putValue(true, long, key, *additionalKeys)

fun JSONObject.putStringOmitNull(string: String?, key: String, vararg additionalKeys: String) =
    putValue(true, string, key, *additionalKeys)

/**
 * Stored as epoch milliseconds, since putValue converts an Instant with toEpochMilli; a Date in
 * putDateOmitNull likewise becomes its millisecond time.
 */
fun JSONObject.putInstantOmitNull(instant: Instant?, key: String, vararg additionalKeys: String) =
    putValue(true, instant, key, *additionalKeys)

/**
 * The collection is copied into a new JSONArray first, so only a null collection leaves the key
 * out; an empty collection still writes an empty array.
 */
fun JSONObject.putCollectionOmitNull(collection: Collection<*>?, key: String, vararg additionalKeys: String) =
    putArrayOmitNull(collection?.let { JSONArray().putAllNonNull(it) }, key, *additionalKeys)

fun JSONObject.putDateOmitNull(date: Date?, key: String, vararg additionalKeys: String) =
    putValue(true, date, key, *additionalKeys)

/**
 * Entries are copied into a fresh JSONObject, and because skipNull is true, entries whose value is
 * null are also left out of that object.
 */
fun JSONObject.putMapOmitNull(map: Map<String, Any?>?, key: String, vararg additionalKeys: String) =
    putMapValue(true, map, key, *additionalKeys)

fun JSONObject.putArrayOmitNull(jsonArray: JSONArray?, key: String, vararg additionalKeys: String) =
    putValue(true, jsonArray, key, *additionalKeys)

fun JSONObject.putObjectOmitNull(jsonObject: JSONObject?, key: String, vararg additionalKeys: String) =
    putValue(true, jsonObject, key, *additionalKeys)

fun JSONObject.putSerializableOmitNull(serializable: JSONSerializable?, key: String, vararg additionalKeys: String) =
    putValue(true, serializable, key, *additionalKeys)

fun JSONObject.putLocalTimeOmitNull(
    localTime: LocalTime?,
    format: LocalTimeFormat,
    key: String,
    vararg additionalKeys: String
) = putStringOmitNull(localTime?.let(format::format), key, *additionalKeys)

fun JSONObject.putOffsetDateTimeOmitNull(
    offsetDateTime: OffsetDateTime?,
    dateTimeFormatter: DateTimeFormatter,
    key: String,
    vararg additionalKeys: String
) = putStringOmitNull(offsetDateTime?.format(dateTimeFormatter), key, *additionalKeys)


/**
 * Unlike the OmitNull group, a null argument here still creates the key with JSONObject.NULL, and
 * with extra keys it also creates the nested objects leading to it.
 */
fun JSONObject.putBoolean(boolean: Boolean?, key: String, vararg additionalKeys: String) =
    putValue(false, boolean, key, *additionalKeys)

fun JSONObject.putDouble(double: Double?, key: String, vararg additionalKeys: String) =
    putValue(false, double, key, *additionalKeys)

fun JSONObject.putInteger(integer: Int?, key: String, vararg additionalKeys: String) =
    putValue(false, integer, key, *additionalKeys)

fun JSONObject.putLong(long: Long?, key: String, vararg additionalKeys: String) =
    putValue(false, long, key, *additionalKeys)

fun JSONObject.putString(string: String?, key: String, vararg additionalKeys: String) =
    putValue(false, string, key, *additionalKeys)

fun JSONObject.putInstant(instant: Instant?, key: String, vararg additionalKeys: String) =
    putValue(false, instant, key, *additionalKeys)

fun JSONObject.putCollection(collection: Collection<*>?, key: String, vararg additionalKeys: String) =
    putArray(collection?.let { JSONArray().putAll(it) }, key, *additionalKeys)

fun JSONObject.putDate(date: Date?, key: String, vararg additionalKeys: String) =
    putValue(false, date, key, *additionalKeys)

fun JSONObject.putMap(map: Map<String, Any?>?, key: String, vararg additionalKeys: String) =
    putMapValue(false, map, key, *additionalKeys)

fun JSONObject.putArray(jsonArray: JSONArray?, key: String, vararg additionalKeys: String) =
    putValue(false, jsonArray, key, *additionalKeys)

fun JSONObject.putObject(jsonObject: JSONObject?, key: String, vararg additionalKeys: String) =
    putValue(false, jsonObject, key, *additionalKeys)

fun JSONObject.putSerializable(serializable: JSONSerializable?, key: String, vararg additionalKeys: String) =
    putValue(false, serializable, key, *additionalKeys)

/**
 * Bytes are Base64 encoded with the given flags, NO_WRAP by default so no line breaks are added; a
 * null array writes JSONObject.NULL because putString keeps nulls.
 */
fun JSONObject.putBytes(
    byteArray: ByteArray?,
    flags: Int = Base64.NO_WRAP,
    key: String, vararg additionalKeys: String
) = putString(byteArray?.toBase64String(flags), key, *additionalKeys)

/**
 * Alias that writes JSONObject.NULL for a null value, exactly like putInteger.
 */
@Deprecated(message = "Use putInteger", )
fun JSONObject.putIntegerOrNull(integer: Int?, key: String, vararg additionalKeys: String) =
    putInteger(integer, key, *additionalKeys)

/**
 * Alias that omits the key for a null value, as putLongOmitNull does.
 */
@Deprecated(message = "Use putLongOmitNull")
fun JSONObject.putLongIfPresent(long: Long?, key: String, vararg additionalKeys: String) =
    putLongOmitNull(long, key, *additionalKeys)
