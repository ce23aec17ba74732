/*
 * Builds the string keys for both caches by joining the resolver name, the query, the region if any and the language
 * with commas, then passing the text through toHexString.
 */
package technology.cariad.cat.geokit

import technology.cariad.cat.utility.extensions.toHexString

/**
 * Trimming makes " Berlin " and "Berlin" share one key.
 */
internal fun addressCacheKey(
    source: String,
    searchString: String,
    geoRegion: GeoRegion?,
    language: LanguageSpec
): String =
    "${source},${searchString.trim()},${geoRegion?.let { "${it.serialize()}," } ?: ""}${language.toCommaString()}".toHexString()

internal fun coordinateCacheKey(source: String, coordinate: Coordinate, language: LanguageSpec): String =
    "${source},${coordinate.latitude},${coordinate.longitude},${language.toCommaString()}".toHexString()
