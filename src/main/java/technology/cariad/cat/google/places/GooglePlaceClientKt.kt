/*
 * Shared log module name, the 30-day cache expiry, and the builders for memory keys and file
 * names.
 */
@file:JvmName("GooglePlaceClientKt")

package technology.cariad.cat.google.places

import java.util.concurrent.TimeUnit
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.extensions.toHexDigits

internal val logModuleName = L.ModuleName(
    "GooglePlaces"
)

/**
 * 30 days is 2,592,000,000 ms.
 */
internal val cacheExpiryMillis = TimeUnit.DAYS.toMillis(30)

internal fun cacheFileName(placeId: String, language: ResultLanguage?, withDetails: Boolean) =
    (
            if (withDetails)
                "$placeId|${language?.rawValue}|details|2"
            else
                "$placeId|${language?.rawValue}|2"
            ). toHexDigits(Charsets.UTF_8, false)

/**
 * For id abc and rawValue en this gives abc|en|2, and a null language gives abc|null|2.
 */
internal fun cacheKey(placeId: String, language: ResultLanguage?) =
    "$placeId|${language?.rawValue}|2"
