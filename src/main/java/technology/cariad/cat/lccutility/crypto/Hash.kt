/*
 * Hashes byte arrays and strings with SHA-1 or SHA-256 through MessageDigest, returning raw
 * digests or hex strings. String variants first encode with the given charset, UTF-8 by default,
 * then delegate to the byte-array hex variants. Those compute the raw digest and format it as hex.
 * Each call obtains a fresh MessageDigest, so calls share no state.
 */
package technology.cariad.cat.lccutility.crypto

import java.nio.charset.Charset
import java.security.MessageDigest

import kotlin.text.HexFormat

/**
 * Utility methods to calculate cryptographic hashes of byte arrays.
 */

/**
 * Computes a message digest of the given algorithm for the contents of the byte array.
 * @param algorithm Name of the algorithm to use.
 * @return Message digest.
 */
private fun ByteArray.digest(algorithm: String): ByteArray =
    MessageDigest.getInstance(algorithm).digest(this)

/**
 * @return A SHA1 message digest of the byte array contents.
 */
public fun ByteArray.sha1(): ByteArray = digest("SHA-1")

/**
 * @return A SHA256 message digest of the byte array contents.
 */
public fun ByteArray.sha256(): ByteArray = digest("SHA-256")

/**
 * Converts a string to a byte array using the given charset, and calculates
 * its SHA-1 hash expressed as a hex string (lower case unless [upperCased] is set).
 * @param charset Charset used to encode the bytes - defaults to UTF8.
 * @return The hexadecimal SHA-1 hash string.
 */
public fun String.sha1HexOfString(charset: Charset = Charsets.UTF_8, upperCased: Boolean = false): String =
    toByteArray(charset).sha1Hex(upperCased)

/**
 * Calculates the SHA-1 hash of the byte array, expressed as a hex string (lower case unless [upperCased] is set).
 * @return The hexadecimal SHA-1 hash string.
 */
public fun ByteArray.sha1Hex(upperCased: Boolean = false): String {
    // Upper-case output uses HexFormat.UpperCase. A SHA-1 digest is 20 bytes, so the result is 40
    // hex characters.
    if (upperCased) {
        return sha1().toHexString(HexFormat.UpperCase)
    }
    // The default format is lower case, so a byte 0xAB becomes "ab".
    return sha1().toHexString()
}

/**
 * Converts a string to a byte array using the given charset, and calculates
 * its SHA-256 hash expressed as a hex string (lower case unless [upperCased] is set).
 * @param charset Charset used to encode the bytes - defaults to UTF8.
 * @return The hexadecimal SHA-256 hash string.
 */
public fun String.sha256HexOfString(charset: Charset = Charsets.UTF_8, upperCased: Boolean = false): String =
    toByteArray(charset).sha256Hex(upperCased)

/**
 * Calculates the SHA-256 hash of the byte array, expressed as a hex string (lower case unless [upperCased] is set).
 * @return The hexadecimal SHA-256 hash string.
 */
public fun ByteArray.sha256Hex(upperCased: Boolean = false): String {
    // A SHA-256 digest is 32 bytes, so the hex result is 64 characters in either case.
    if (upperCased) {
        return sha256().toHexString(HexFormat.UpperCase)
    }
    // Without the flag the default lower-case format applies.
    return sha256().toHexString()
}
