/*
 * Turns underscore-separated locale strings into Locale objects and provides display names with
 * some country names replaced. parseLocaleOrNull deals with null, empty, '#' and region-first
 * strings itself, then passes everything else to parseLocale. parseLocale checks the case and
 * length of each segment with small predicates before it hands the parts to buildLocale. Bad
 * formats throw IllegalArgumentException.
 */
package uk.co.obtenix.mybentley.util.kotlin

import java.util.Locale
import uk.co.obtenix.mybentley.device.Country

object LocaleUtils {
    /**
     * Exactly two uppercase letters; an empty string skips the loop and then fails the length
     * check.
     */
    private fun isRegionCode(str: String): Boolean {
        for (i in 0 until str.length) if (!str[i].isUpperCase()) return false
        return 2 == str.length
    }

    /**
     * Two or three lowercase letters, such as "en" or "fil".
     */
    private fun isLanguageCode(str: String): Boolean {
        for (i in 0 until str.length) if (!str[i].isLowerCase()) return false
        return 2 == str.length || 3 == str.length
    }

    /**
     * Exactly three digits, such as "419"; it is also accepted in the region position.
     */
    private fun isVariantCode(str: String): Boolean {
        for (i in 0 until str.length) if (!str[i].isDigit()) return false
        return 3 == str.length
    }

    /**
     * <p>Converts an underscore-delimited string to a `Locale`.</p>
     *
     *
     * <p>This method takes an underscore-delimited string and converts it to a
     * Locale by splitting the string. This method handles four variations:</p>
     *
     *
     * <ul>
     * <li>`language`</li>
     * <li>`language_region`</li>
     * <li>`language_region_variant`</li>
     * <li>`language__variant` (region is optional)</li>
     * </ul>
     *
     *
     * @param str  the locale String to convert
     * @return a Locale
     * @throws IllegalArgumentException if the string is an invalid format
     */
    private fun parseLocale(str: String): Locale {
        if (isLanguageCode(str)) {
            return buildLocale(str)
        }
        // Trailing empty segments are dropped, so "en_GB_" splits to ["en", "GB"], while
        // "en__POSIX" keeps its empty middle segment: ["en", "", "POSIX"].
        val segments = str.split("_").dropLastWhile { it.isEmpty() }
        val language = segments[0]
        // "en_GB" and "es_419" take this branch and become a language and a region.
        if (2 == segments.size) {
            val region = segments[1]
            if ((isLanguageCode(language) && isRegionCode(region)) ||
                isVariantCode(region)
            ) {
                return buildLocale(language, region)
            }
        } else if (3 == segments.size) {
            val region = segments[1]
            val variant = segments[2]
            if (isLanguageCode(language) &&
                (region.isEmpty() || isRegionCode(region) || isVariantCode(region)) &&
                variant.isNotEmpty()
            ) {
                return buildLocale(language, region, variant)
            }
        }
        throw IllegalArgumentException("Invalid locale format: $str")
    }

    /**
     * <p>Converts an underscore-delimited string to a `Locale`.</p>
     *
     *
     * <p>Besides the forms accepted by [parseLocale], this also accepts an empty string,
     * `_REGION` and `_REGION_variant`.</p>
     *
     *
     * @param str  the locale String to convert, null returns null
     * @return a Locale, null if null input
     * @throws IllegalArgumentException if the string is an invalid format
     */
    fun parseLocaleOrNull(str: String?): Locale? {
        if (str == null) {
            return null
        }
        if (str.isEmpty()) {
            return buildLocale("", "")
        }
        // Strings that contain '#' are rejected before any splitting.
        if (str.contains("#")) {
            throw IllegalArgumentException("Invalid locale format: $str")
        }
        val len = str.length
        if (len < 2) {
            throw IllegalArgumentException("Invalid locale format: $str")
        }
        val ch0 = str[0]
        // Region-first forms: "_GB" gives region GB only, and "_GB_xyz12" adds variant "xyz12".
        if (ch0 == '_') {
            if (len < 3) {
                throw IllegalArgumentException("Invalid locale format: $str")
            }
            val ch1 = str[1]
            val ch2 = str[2]
            if (!Character.isUpperCase(ch1) || !Character.isUpperCase(ch2)) {
                throw IllegalArgumentException("Invalid locale format: $str")
            }
            if (len == 3) {
                return buildLocale("", str.substring(1, 3))
            }
            // "_GB_" has a length of 4, so it fails here because it has no variant after the
            // second underscore.
            if (len < 5) {
                throw IllegalArgumentException("Invalid locale format: $str")
            }
            if (str[3] != '_') {
                throw IllegalArgumentException("Invalid locale format: $str")
            }
            return buildLocale("", str.substring(1, 3), str.substring(4))
        } else {
            return parseLocale(str)
        }
    }
}

private val displayNameOverrides =
    // Replacements applied to the platform's display names.
    mapOf(
        "UK" to "United Kingdom",
        "Czechia" to "Czech Republic",
        "Eire" to "Ireland",
    )

/**
 * Locale.Builder validates each part and throws IllformedLocaleException for a malformed language,
 * region or variant; the empty defaults leave a part unset.
 */
fun buildLocale(
    language: String = "",
    region: String = "",
    variant: String = "",
) = Locale
    .Builder()
    .setRegion(region)
    .setLanguage(language)
    .setVariant(variant)
    .build()

// The Locale display name with the overrides applied.
fun Locale.displayNameLocalized(): String? = displayName.replaceAll(displayNameOverrides)

// The Locale display country with the overrides applied.
fun Locale.displayCountryLocalized(): String? = displayCountry.replaceAll(displayNameOverrides)

/**
 * The country's name in the user's language, with the app's own names where they differ.
 */
val Locale.localizedDisplayCountry: String
    get() = displayCountryLocalized() ?: displayCountry

/**
 * The locale's name in the user's language, with the app's own names where they differ.
 */
val Locale.localizedDisplayName: String
    get() = displayNameLocalized() ?: displayName

/**
 * The country of this ISO 3166 country code, as a selectable item of the country lists.
 */
fun String.asCountry(): Country = Country(Locale("", this))
