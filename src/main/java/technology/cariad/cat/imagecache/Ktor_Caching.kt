/*
 * Derives cache metadata for an image response from its HTTP headers. computeExpiry picks the
 * expiry from a max-age Cache-Control entry plus Date, else Expires, else Instant.MAX.
 * isCacheableResponse then uses that instant to decide whether the bytes may be stored. Malformed
 * dates are logged and treated as absent.
 */
package technology.cariad.cat.imagecache

import io.ktor.http.Headers
import io.ktor.http.HttpHeaders

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Locale

import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse

/**
 * The Any receiver serves only as the class reference in parseHttpDate's log. The first trimmed
 * entry starting with the MAX_AGE or S_MAX_AGE prefix whose text after = parses as a Long wins.
 * For example, an entry ending "=600" gives Date plus 600 seconds.
 */
internal fun Any.computeExpiry(headers: Headers): Instant {

    return headers[HttpHeaders.CacheControl]
        ?.split(",")
        ?.asSequence()
        ?.map { it.trim() }
        ?.filter {
            it.startsWith(CacheControlValue.MAX_AGE.value, ignoreCase = true) ||
                    it.startsWith(CacheControlValue.S_MAX_AGE.value, ignoreCase = true)
        }
        ?.mapNotNull { value -> value.substringAfter("=", "").toLongOrNull() }
        ?.firstOrNull()
        ?.let { maxAge ->
            headers[HttpHeaders.Date]
                ?.let { parseHttpDate(it) }
                ?.plusSeconds(maxAge)
        }
        ?: headers[HttpHeaders.Expires]
            ?.let { parseHttpDate(it) }
        ?: Instant.MAX
}

internal fun isCacheableResponse(headers: Headers, expiresAt: Instant): Boolean {

    val cacheControl = headers[HttpHeaders.CacheControl]

    if (cacheControl != null) {

        // Checked first so NO_STORE or NO_CACHE wins even when a max-age entry is present.
        if (cacheControl.contains(CacheControlValue.NO_STORE.value, ignoreCase = true) ||
            cacheControl.contains(CacheControlValue.NO_CACHE.value, ignoreCase = true)
        ) {
            // Disallow caching.
            return false
        }

        // Cache if the cache control headers allow caching.
        if (cacheControl.contains(CacheControlValue.MAX_AGE.value, ignoreCase = true) ||
            cacheControl.contains(CacheControlValue.S_MAX_AGE.value, ignoreCase = true) ||
            cacheControl.contains(CacheControlValue.PUBLIC.value, ignoreCase = true)
        ) {

            // Only cache if it hasn't already expired.
            val now = Instant.now()

            // Always true when computeExpiry fell back to Instant.MAX.
            return expiresAt.isAfter(now)
        }
    }

    // If there's an "Expires" header, cache only if it hasn't already expired.
    if (headers[HttpHeaders.Expires] != null) {

        val now = Instant.now()

        return expiresAt.isAfter(now)
    }

    // Otherwise cache by default.
    return true
}


/**
 * Parses with a US-locale day, date, time and zone pattern and returns null after an Error log
 * when the text does not match.
 */
private fun Any.parseHttpDate(dateString: String): Instant? {
    return try {
       LocalDateTime.parse(dateString, DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US))
            .toInstant(ZoneOffset.UTC)
    }
    catch (exception: DateTimeParseException)
    {
        val messageFunction: () -> String = {
            "parseHttpDate(): $dateString does not match http date format EEE, dd MMM yyyy HH:mm:ss zzz."
        }

        val logLevel = LogLevel.Error
        val loggingTag = LogMessage(
            "ImageCache",
            logLevel,
            messageFunction,
            exception,
            correctedClassFromThisDoNotUse(),
            Thread.currentThread().name,
        )

        LCCLog.log(loggingTag)

        return null
    }

}
