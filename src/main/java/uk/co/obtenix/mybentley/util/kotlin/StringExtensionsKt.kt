/*
 * String and Uri helpers for building URLs, colouring text, checking email syntax, bulk
 * replacement, locale parsing and SHA-512 hashing. Each function stands alone and returns a new
 * value rather than changing its receiver.
 */
package uk.co.obtenix.mybentley.util.kotlin

import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.annotation.CheckResult
import androidx.annotation.ColorInt
import java.security.MessageDigest
import java.util.Locale
import java.util.regex.Pattern
import technology.cariad.cat.logger.L

/**
 * Appends each segment (single path element) to url
 */
@CheckResult
fun Uri.appendPathSegments(vararg pathSegment: String): Uri = pathSegment.fold(this.buildUpon(), Uri.Builder::appendEncodedPath).build()

/**
 * Parse the provided string and append each segment (single path element) to url
 */
@CheckResult
fun String.toUriWithSegments(vararg pathSegment: String): Uri = Uri.parse(this).appendPathSegments(*pathSegment)

/**
 * Capitalizes the first character of the string, leaving the rest untouched.
 */
@CheckResult
fun String.capitalize() = if (isNotEmpty())
        buildString {
                // Only a lowercase first character is title-cased, using the ROOT locale; "abc"
                // gives "Abc", while "1bc" and "Abc" stay unchanged.
                append(if(this@capitalize.first().isLowerCase()) this@capitalize.first().titlecase(Locale.ROOT) else this@capitalize.first().toString())
                append(this@capitalize.substring(1))
        } else this

/**
 * Returns a [Spannable] object where the entire string is set to having the text color specified as the [color]
 * parameter.
 */
@CheckResult
fun String.colorize(@ColorInt color: Int): SpannableString {
    val spannable = SpannableString(this)
    // The span covers 0 to length with exclusive flags, so text later inserted at either end does
    // not take the colour.
    spannable.setSpan(ForegroundColorSpan(color), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return spannable
}

@CheckResult
fun String.isValidEmail(): Boolean {
        return Pattern.compile(
                "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}\$", Pattern.CASE_INSENSITIVE)
                .matcher(this)
                .matches()
}

@CheckResult
fun String.replaceAll(replacements: Map<String, String>): String {
        // fine for a few replacements, don't use it when running a huge replacement list
        var result = this
        // Replacements apply one after another in map iteration order, so later keys also match
        // earlier output; with {"a"→"b", "b"→"c"} in that order, "a" ends as "c".
        for ((key, replacement) in replacements) {
                result = result.replace(key, replacement)
        }
        return result
}

/**
 * Returns true if a `Uri` starts with the given prefix.
 */
fun Uri.startsWithPrefix(prefix: String, ignoreCase: Boolean = false): Boolean {
        // The case-insensitive branch compares only the first prefix.length characters; a uri
        // string shorter than the prefix gives false.
        return if (!ignoreCase) this.toString().startsWith(prefix)
        else this.toString().regionMatches(0, prefix, 0, prefix.length, ignoreCase = true)
}

/**
 * Converts the string to a [Locale], or returns null if that fails.
 *
 * A string of two letters, an underscore and two letters is converted directly:
 *  - the first 2 letters are lowercased
 *  - the last 2 letters are uppercased
 */
@CheckResult
fun String.toLocaleOrNull(): Locale? {
        try {
                // fast path.
                if (Regex("^[a-zA-Z]{2}_[a-zA-Z]{2}\$").matchEntire(this) != null)
                        // For example, "en_gb" becomes language "en" and country "GB".
                        return buildLocale(this.substring(0, 2).lowercase(Locale.ROOT), this.substring(3, 5).uppercase(Locale.ROOT))

                // Any other shape goes to LocaleUtils.parseLocaleOrNull; an exception from either
                // path is logged below and turned into null.
                return LocaleUtils.parseLocaleOrNull(this)
        } catch (e: Exception) {
                L.logError(e) { "toLocaleOrNull(): invalid locale format: could not convert $this to locale" }
                return null
        }
}

fun String.sha512Hex() : String {
        fun ByteArray.toHexString() = joinToString("") {
                // Adding 0x100 forces three hex digits, and dropping the first leaves a
                // zero-padded pair; byte 0x0A gives "10a", then "0a".
                Integer.toString((it.toInt() and 0xFF) + 0x100, 16).substring(1)
        }
        // Kotlin's toByteArray encodes UTF-8; the 64-byte digest becomes 128 lowercase hex
        // characters.
        return MessageDigest.getInstance("SHA-512").digest(
                this.toByteArray()).toHexString()
}

/**
 * True when the text holds an emoji: a pictograph, symbol or flag code point, a variation
 * selector-16 or a zero-width joiner.
 */
fun String.containsEmoji(): Boolean = codePoints().anyMatch { cp ->
    cp in 0x1F000..0x1FAFF ||
        cp in 0x2600..0x27BF ||
        cp in 0x2300..0x23FF ||
        cp in 0x2B00..0x2BFF ||
        cp == 0xFE0F ||
        cp == 0x200D ||
        cp == 0x3030 || cp == 0x303D || cp == 0x3297 || cp == 0x3299 ||
        cp == 0x00A9 || cp == 0x00AE || cp == 0x2122
}
