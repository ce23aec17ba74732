/*
 * Defines a decryption contract where implementers supply decrypt. The default decodeBase64String
 * Base64-decodes the input, decrypts the bytes and reads the plaintext as UTF-8, passing failures
 * through unchanged.
 */
package technology.cariad.cat.keystore

import kotlin.io.encoding.Base64

interface Crypto {
    fun decodeBase64String(data: String) : Result<String> {
        val bytes = runCatching { Base64.decode(data) }.getOrElse { return Result.failure(it) }
        return this.decrypt(bytes)
            .fold(
                onSuccess = { decrypted ->
                    Result.success(decrypted.decodeToString())
                },
                onFailure = {
                    Result.failure(it)
                }
            )
    }

    fun decrypt(
        data: ByteArray
    ) : Result<ByteArray>
}
