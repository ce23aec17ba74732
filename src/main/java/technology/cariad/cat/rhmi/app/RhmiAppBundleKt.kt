/*
 * Helpers for bundle localization. They replace ${key} placeholders with values from a map,
 * optionally XML-escaping those values, and turn %@ and %1$@ specifiers into Java's %s and %1$s.
 * The file also creates a cache directory for cached localizations and reads string values from
 * plist dictionaries.
 */
package technology.cariad.cat.rhmi.app

import android.content.Context

import com.dd.plist.NSDictionary

import java.io.File
import java.util.regex.Pattern

import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse

/**
 * The group captures the text up to the first closing brace, so "${a}${b}" yields the keys a and
 * b.
 */
internal val placeholderPattern = Pattern.compile("\\$\\{([^\\}]+?)\\}")

/**
 * Returns null after logging on every failure path. A directory that already exists is reused as
 * it is.
 */
fun Any.cacheDirCreateIfNeeded(context: Context): File? {
    val cacheDirPath = context.cacheDir.absolutePath + "/RHMICachedLocalizations"
    val cacheDir = File(cacheDirPath)

    try {
        // A plain file at this path would block creating the directory.
        if (cacheDir.exists() && !cacheDir.isDirectory) {
            LCCLog.log(
                LogMessage(
                    "RHMIService",
                    LogLevel.Error,
                    { "cacheDirCreateIfNeeded(): Expected cache folder ${cacheDir.absolutePath} is not a directory." },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )

            return null
        }

        // mkdir creates only the last path segment, which relies on the app cache directory
        // already existing.
        if (!cacheDir.exists() && !cacheDir.mkdir()) {
            LCCLog.log(
                LogMessage(
                    "RHMIService",
                    LogLevel.Error,
                    { "cacheDirCreateIfNeeded(): Unable to create cache folder at ${cacheDir.absoluteFile}." },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )

            return null
        }
    } catch (t: Exception) {
        LCCLog.log(
            LogMessage(
                "RHMIService",
                LogLevel.Error,
                { "cacheDirCreateIfNeeded(): Failed to create or access cache folder at ${cacheDir.absoluteFile}." },
                t,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )

        return null
    }

    return cacheDir
}

internal fun escapeXml(input: String): String {
    // The & is escaped first, so entities added by later steps are not escaped twice. The
    // lookahead leaves existing entities and &# references alone: "a & b &amp;" becomes "a &amp; b
    // &amp;". A backslash before a quote is removed before every quote becomes &quot;.
    return input.replace("&(?!(?:amp|quot|gt|lt|apos);|#)".toRegex(), "&amp;")
        .replace("<".toRegex(), "&lt;")
        .replace(">".toRegex(), "&gt;")
        .replace("\\\\\"".toRegex(), "\"")
        .replace("'".toRegex(), "&apos;")
        .replace("\"".toRegex(), "&quot;")
}

internal fun String?.substituteTranslations(
    localizations: Map<String, String>?,
    escapeXmlTags: Boolean = false
): String? {
    // A null map or receiver returns the receiver unchanged.
    if (localizations == null || this == null)
        return this

    val localizedString = placeholderPattern.matcher(this).run {
        val sb = StringBuffer()

        while (find()) {
            // Keys missing from the map are skipped. Their placeholder text stays in the output
            // because a later appendReplacement or appendTail copies it.
            val identifier = group(1) ?: continue
            var localization = localizations[identifier] ?: continue

            if (escapeXmlTags) {
                localization = escapeXml(localization)
            }

            // For example, "%1$@ of %@" becomes "%1$s of %s".
            localization = localization
                .replace("(%[0-9]*)(\\$@)".toRegex(), "$1\\\$s")
                .replace("%@".toRegex(), "%s")

            // An empty replacement copies only the text before the match. The value is then
            // appended literally, so any $ or \ inside it is not treated as a group reference.
            appendReplacement(sb, "")

            sb.append(localization)
        }

        appendTail(sb)
        sb.toString()
    }

    // An empty or whitespace-only result becomes null.
    if (localizedString.isNullOrBlank())
        return null

    return localizedString
}

/**
 * For a missing key or map this returns a visible marker, so "title" gives "${?title}".
 */
internal fun lookupLocalization(localizations: Map<String, String>?, identifier: String): String {
    if (localizations != null) {
        localizations[identifier]
            ?.replace("(%[0-9]*)(\\$@)".toRegex(), "$1\\\$s")
            ?.replace("%@".toRegex(), "%s")
            ?.let { return it }
    }

    return "\${?$identifier}"
}

/**
 * Returns null when the key is absent. Otherwise it converts the plist object to a String.
 */
fun NSDictionary.plistString(key: String) = this.objectForKey(key)?.toJavaObject(String::class.java)
