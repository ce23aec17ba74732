/*
 * Reads a time string at a JSON key path and parses it as UTC or local time, following isUTC. The
 * JvmName annotation fixes the Java class name for these functions.
 */
@file:JvmName("TimeKt")

package technology.cariad.cat.mbb.common

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.optString

fun JSONObject.decodeTime(isUTC: Boolean, key: String, vararg keys: String): Time {
    val timeString: String = getStringPath(key, *keys)
    return if (isUTC) {
        Time.parseUtcTime(timeString)
    } else {
        Time.parseLocalTime(timeString)
    }
}

/**
 * Returns null only when optString yields null; a present but malformed string still throws
 * JSONException from the parser.
 */
fun JSONObject.decodeTimeOrNull(isUTC: Boolean, key: String, vararg keys: String): Time? {
    return optString(key, *keys)?.let {
        if (isUTC) {
            Time.parseUtcTime(it)
        } else {
            Time.parseLocalTime(it)
        }
    }
}
