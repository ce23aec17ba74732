/*
 * Computes an HMAC-SHA1 signature of a string with a Base64-encoded key and returns the signature
 * Base64-encoded, for request signing.
 */
@file:JvmName("AAIAuthProviderKt")

package technology.cariad.cat.audials

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

@OptIn(ExperimentalEncodingApi::class)
internal fun signHmacSha1(key: String, value: String): String {
    // The key must be valid Base64, or decode throws.
    val keyBytes = Base64.decode(key)
    val secretKey = SecretKeySpec(keyBytes, "HmacSHA1")

    // Calculate HMAC using SHA1 hash algo
    val mac = Mac.getInstance("HmacSHA1")
    mac.init(secretKey)
    // toByteArray encodes the string as UTF-8.
    val signatureBytes = mac.doFinal(value.toByteArray())

    return Base64.encode(signatureBytes)
}
