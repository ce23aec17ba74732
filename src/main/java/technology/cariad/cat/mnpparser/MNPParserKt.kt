/*
 * Holds the Bundle accessors that every parser shares. Each required key goes through
 * requiredString, so a missing value throws MNPFormatException.
 */
package technology.cariad.cat.mnpparser

import android.os.Bundle

/**
 * Throws MNPFormatException in case "vin-*" key string is not available.
 */
val Bundle.vin: String
    /**
     * Picks the first key that starts with "vin" in any case, so both "VIN" and "vin-x" match. If
     * several keys match, the one taken depends on keySet iteration order.
     */
    @Throws(MNPFormatException::class)
    get() = keySet().find { it.startsWith("vin", ignoreCase = true) }?.run {
        // A matching key whose value is null or not a String also throws here.
        requiredString(this)
    } ?: throw MNPFormatException("Missing required [vin] in push notification.")

/**
 * type is optional and stays null when absent.
 */
val Bundle.type: String? get() = getString("type")

/**
 * Throws MNPFormatException in case "task" key string is not available.
 */
val Bundle.task: String
    @Throws(MNPFormatException::class)
    get() = requiredString("task")

/**
 * Throws MNPFormatException in case "result" key string is not available.
 */
val Bundle.result: String
    @Throws(MNPFormatException::class)
    get() = requiredString("result")

/**
 * Throws MNPFormatException in case "requestID" key string is not available.
 */
val Bundle.requestId: String
    /**
     * The key is read with a capital "ID", as "requestID".
     */
    @Throws(MNPFormatException::class)
    get() = requiredString("requestID")

/**
 * getString gives null for a missing key or a non-String value, and both cases throw with the key
 * name in the message.
 */
@Throws(MNPFormatException::class)
fun Bundle.requiredString(value: String): String = getString(value)
    ?: throw MNPFormatException("Missing required [$value] in push notification.")
