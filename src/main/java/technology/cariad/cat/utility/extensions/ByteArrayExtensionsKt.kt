/*
 * Byte-array helpers for hex and Base64 text and message digests. The sha helpers compute a digest
 * and then pass it through toHexString. An unknown algorithm name makes MessageDigest.getInstance
 * throw.
 */
@file:JvmName("ByteArrayExtensionsKt")

package technology.cariad.cat.utility.extensions

import android.util.Base64

import java.security.MessageDigest
import java.util.Locale

/**
 * Each byte becomes two hex digits. For example, [0x0A, -1] gives "0aff", so SHA-1 yields 40
 * characters and SHA-256 yields 64. An empty array gives "".
 */
internal fun ByteArray.toHexString(upperCased: Boolean = false): String {
	var s = ""
	for (b in this) {
		s += "%02x".format(b)
	}
	// Locale.ROOT keeps the case mapping the same on every device locale.
	return if (upperCased) s.uppercase(Locale.ROOT) else s
}

internal fun ByteArray.toBase64String(flags: Int): String {
	return Base64.encodeToString(this, flags)
}

fun ByteArray.digest(algorithm: String): ByteArray =
	MessageDigest.getInstance(algorithm).digest(this)

private fun ByteArray.digestToHexString(algorithm: String, upperCased: Boolean): String =
	digest(algorithm).toHexString(upperCased)

fun ByteArray.sha1Hex(upperCased: Boolean): String = digestToHexString("SHA-1", upperCased)

fun ByteArray.sha256(): ByteArray = digest("SHA-256")

fun ByteArray.sha256Hex(upperCased: Boolean): String = digestToHexString("SHA-256", upperCased)

/**
 * Two hex digits a byte, separated by spaces, for logging binary bodies: [0x0A, -1] gives "0a ff".
 */
fun ByteArray.toHexDump(): String =
	joinToString(" ") { "%02x".format(it) }
