/*
 * Provides String helpers for Android Base64 decoding, for parsing through the Instant, LocalDate
 * and LocalTime format types, and for OffsetDateTime parsing in two forms. tryParseOffsetDateTime
 * captures any parse exception in a Failure, and parseOffsetDateTime reduces that Result through
 * getResultOrNull. The hex helpers encode with a charset, UTF-8 by default, before handing the
 * bytes on.
 */
package technology.cariad.cat.utility.extensions

import android.util.Base64

import java.nio.charset.Charset
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.result.getResultOrNull
import technology.cariad.cat.utility.time.InstantFormat
import technology.cariad.cat.utility.time.LocalDateFormat
import technology.cariad.cat.utility.time.LocalTimeFormat

/**
 * flags are Android Base64 constants such as Base64.DEFAULT or Base64.NO_WRAP; malformed input
 * makes Base64.decode throw IllegalArgumentException.
 */
fun String.decodeBase64(flags: Int): ByteArray = Base64.decode(
    this,
    flags
)

fun String.parseInstant(
    format: InstantFormat
): Instant =
    format.parse(this)

fun String.parseLocalDate(
    format: LocalDateFormat
): LocalDate =
    format.parse(this)

/**
 * Of the three format-based parsers, only this one has a nullable return type, so callers must
 * handle null.
 */
fun String.parseLocalTime(
    format: LocalTimeFormat
): LocalTime? =
    format.parse(this)

fun String.tryParseOffsetDateTime(
    dateTimeFormatter: DateTimeFormatter
): Result<OffsetDateTime, Exception> =
    try {
        Success(
            OffsetDateTime.parse(this, dateTimeFormatter)
        )
    } catch (e: Exception) {
        // Any Exception, including DateTimeParseException for mismatched text, becomes a Failure
        // instead of propagating.
        Failure(e)
    }

/**
 * Keeps no error detail; use tryParseOffsetDateTime when the cause matters.
 */
fun String.parseOffsetDateTime(
    dateTimeFormatter: DateTimeFormatter
): OffsetDateTime? =
    this.tryParseOffsetDateTime(dateTimeFormatter).getResultOrNull()

/** Encodes this string with the given charset and converts the bytes via [sha1Hex]. */
public fun String.toHexString(
    charset: Charset = Charsets.UTF_8,
    upperCased: Boolean = false,
): String =
    toByteArray(charset).sha1Hex(upperCased = upperCased)

/** Encodes this string with the given charset and converts the bytes via [sha256Hex]. */
public fun String.toHexDigits(
    charset: Charset = Charsets.UTF_8,
    upperCased: Boolean = false,
): String =
    toByteArray(charset).sha256Hex(upperCased = upperCased)
