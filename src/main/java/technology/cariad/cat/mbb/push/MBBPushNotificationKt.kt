/*
 * Bundle readers for notification fields, differing in how absent or malformed values are treated.
 */
@file:JvmName("MBBPushNotificationKt")

package technology.cariad.cat.mbb.push

import android.os.Bundle

import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.mbb.rolesandrights.toServiceId

fun Bundle.getRequiredString(key: String): String {
    return getString(key) ?: throw PushNotificationBundleParseException("Non optional value $key not found in $this")
}

fun Bundle.getOptionalDouble(key: String): Double? {
    // A non-numeric string yields null, exactly as a missing key does.
    return getString(key)?.let { try {
        it.toDouble()
    } catch (_: NumberFormatException) {
        null
    } }
}

/**
 * A non-numeric string throws; without a string the int entry is read with Int.MIN_VALUE as the
 * absent marker, so a stored Int.MIN_VALUE also reads as null.
 */
fun Bundle.getOptionalInt(key: String): Int? {
    return getString(key)?.let { try {
        it.toInt()
    } catch (_: NumberFormatException) {
        throw PushNotificationBundleParseException("Optional int $key is there but is not a number")
    } } ?: getInt(key, Int.MIN_VALUE)?.let { if (it == Int.MIN_VALUE) { null} else {it} }
}

fun Bundle.getServiceId(): ServiceId? {
    // Falls back to the "serviceId" key whenever the "service" lookup yields null.
    return getString("service")?.toServiceId() ?: getString("serviceId")?.toServiceId()
}
