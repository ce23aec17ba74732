/*
 * Crypto on an AES key kept in the Android KeyStore under keyAlias, created on first use (GCM, no
 * padding, optionally bound to user authentication). decrypt expects the 12-byte IV followed by the
 * GCM cipher text and tag. A key that can't be read or created fails with KeyError, a cipher
 * failure (wrong key, altered or short data) with PerformingCryptoError.
 */
package technology.cariad.cat.keystore

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

class SymmetricCrypto(
    private val keyAlias: String,
    private val userAuthenticationRequired: Boolean,
) : Crypto {

    override fun decrypt(data: ByteArray): Result<ByteArray> {
        val key = try {
            secretKey()
        } catch (exception: Exception) {
            return Result.failure(CryptoError.KeyError("Failed to load key $keyAlias", exception))
        }
        return try {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, data, 0, 12))
            Result.success(cipher.doFinal(data, 12, data.size - 12))
        } catch (exception: Exception) {
            Result.failure(CryptoError.PerformingCryptoError("Failed to decrypt with key $keyAlias", exception))
        }
    }

    private fun secretKey(): SecretKey {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        (keyStore.getKey(keyAlias, null) as? SecretKey)?.let { return it }

        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        keyGenerator.init(
            KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setUserAuthenticationRequired(userAuthenticationRequired)
                .build()
        )
        return keyGenerator.generateKey()
    }
}
