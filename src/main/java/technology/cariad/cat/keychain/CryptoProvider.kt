/*
 * Manages AES master keys in an Android KeyStore and hands out ciphers initialised with them. Each
 * key lives under the alias "technology.cariad.cat.keychain." plus the accessibility prefix plus a
 * millisecond id, so the accessibility and the id together locate the key again.
 * createEncryptionCipher finds or generates a key and returns its id together with an encrypting
 * cipher. createDecryptionCipher later rebuilds the alias from that id through getMasterKey.
 */
package technology.cariad.cat.keychain

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import java.security.KeyStore
import java.security.Provider
import java.util.Collections
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import technology.cariad.cat.keychain.Keychain.Error
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.extensions.warnFailureWithModule
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.result.convert
import technology.cariad.cat.utility.result.getResultOrNull
import technology.cariad.cat.utility.worker.WorkerHandler

/**
 * getKeyGenerator defaults to KeyGenerator.getInstance through the companion, and a different
 * factory can be supplied to control how keys are created.
 */
internal class CryptoProvider(
    private val keyStore: KeyStore,
    private val getKeyGenerator: (algorithm: String, provider: Provider) -> KeyGenerator = {
            algorithm, provider ->
        createKeyGenerator(algorithm, provider)
    }
) {

    val keySize = 16

    // CTR with no padding matches the block mode and padding authorised in generateMasterKey; the
    // keystore refuses to use those keys with other parameters.
    private fun createCipher(): Cipher {
        return Cipher.getInstance("AES/CTR/NoPadding")
    }

    // Rebuilds the exact alias from accessibility and id and returns Success with the SecretKey.
    // Any lookup result that is not a live SecretKey gives KeyDestroyed, and a failed lookup
    // passes its own failure through. Example: KeyAccessibilityBiometric with id 42 reads
    // technology.cariad.cat.keychain.bm_42.
    fun getMasterKey(accessibility: KeyAccessibility, masterKeyId: Long): Result<SecretKey, Error> {
        val keyAlias =
            "technology.cariad.cat.keychain.${getKeyPrefix(accessibility)}$masterKeyId"

        return when (val secretKeyResult = keyStore.getSecretKeyEntry(keyAlias)) {
            is Success -> {
                val secretKey = secretKeyResult.result
                if (secretKey != null && !secretKey.isDestroyed) {
                    return Success(secretKey)
                }

                // Remove the unusable key alias in the background
                WorkerHandler.postFunction {
                    // Deletion runs only for a key that was found but destroyed; a result that is
                    // not a SecretKey is left in place but is still reported as KeyDestroyed
                    // below.
                    if(secretKey != null) {
                        val deletionResult = keyStore.deleteKeyStoreEntry(keyAlias)
                        if (deletionResult is Failure) {
                            L.warnFailureWithModule(
                                moduleName,
                                deletionResult
                            ) { "decryptionMasterKey(): Failed to nuke already destroyed key alias $keyAlias." }
                        }
                    }
                }

                Failure(
                    Error.KeyDestroyed()
                )
            }
            is Failure -> secretKeyResult.convert()
        }
    }

    /**
     * Find a master key pair for the accessibility, i.e. keyId (timestamp) and the key itself,
     * if it exists, otherwise create a new one.
     */
    fun findMasterKeyPair(
        accessibility: KeyAccessibility
    ): Result<Pair<Long, SecretKey>, Error> {
        // find returns the first alias with this prefix in the store's enumeration order; the a_
        // and bm_ prefixes never match each other's aliases.
        val prefix = "technology.cariad.cat.keychain.${getKeyPrefix(accessibility)}"
        val keyAlias = try {
            Collections.list(keyStore.aliases()).find {
                it.startsWith(prefix)
            }
        } catch (exception: Exception) {
            // If the aliases cannot be listed, a new key is generated instead of returning a
            // failure.
            return generateMasterKey(accessibility)
        }

        if (keyAlias != null) {
            val secretKey = keyStore.getSecretKeyEntry(keyAlias).getResultOrNull()

            if (secretKey != null && !secretKey.isDestroyed) {
                // Stripping the prefix recovers the id, so an alias ending in a_1700 gives 1700. A
                // non-numeric remainder throws NumberFormatException out of this method, and
                // createEncryptionCipher reports that as an Encryption error.
                val keyId = keyAlias.replace(prefix, "").toLong()
                return Success(Pair(keyId, secretKey))
            }
        }

        // Reached when no alias matched, or when its key could not be read or was destroyed.
        return generateMasterKey(accessibility)
    }

    fun createDecryptionCipher(
        accessibility: KeyAccessibility,
        masterKeyId: Long,
        initializationVector: ByteArray
    ): Result<Cipher, Error> {
        // Any thrown exception, including cipher.init failures such as a permanently invalidated
        // key, becomes a Decryption error; failures from getMasterKey keep their own error.
        try {
            // This must be the IV the encrypting cipher chose; in CTR mode a wrong IV yields wrong
            // bytes without raising any error.
            val spec = IvParameterSpec(initializationVector)

            val cipher = createCipher()
            when (val masterKeyResult =
                getMasterKey(accessibility, masterKeyId)) {
                is Success -> {
                    cipher.init(
                        Cipher.DECRYPT_MODE,
                        masterKeyResult.result,
                        spec
                    )
                    // Success carries only the Cipher, unlike the encryption side, which also
                    // returns the key id.
                    return Success(cipher)
                }
                is Failure -> return masterKeyResult.convert()
            }
        } catch (exception: Exception) {
            return Failure(Error.Decryption(exception))
        }
    }

    /**
     * Initialises a cipher for encryption with the existing master key, or with a newly
     * generated one if none exists. If the key has been permanently invalidated (i.e. the
     * user's credential has been reset or fingerprints have been changed), a new master key
     * is generated and the cipher initialisation is retried.
     *
     * Returns a Pair
     *
     * first:   a Long timestamp of the master key identifier
     * second:  an initialised Cipher, capable of encryption
     */
    fun createEncryptionCipher(accessibility: KeyAccessibility): Result<Pair<Long, Cipher>, Error> {
        return try {
            val encryptCipherInstance = createCipher()

            // Init cipher with existing key (if exists)
            try {
                // A Failure from findMasterKeyPair is returned unchanged through
                // initEncryptionCipher; only thrown exceptions reach the catch below.
                initEncryptionCipher(
                    findMasterKeyPair(accessibility),
                    encryptCipherInstance
                )
            } catch (exception: Exception) {
                when (exception) {
                    // The credentials have changed (new fingerprints ?)
                    // re-init the cipher with a new key
                    is KeyPermanentlyInvalidatedException -> {
                        try {
                            // The retry uses a fresh key and a fresh Cipher; a second failure of
                            // any kind is reported as Encryption, with no further retry.
                            initEncryptionCipher(
                                generateMasterKey(accessibility),
                                createCipher()
                            )
                        } catch (exception: Exception) {
                            Failure(Error.Encryption(cause = exception))
                        }
                    }
                    else -> Failure(Error.Encryption(cause = exception))
                }
            }
        } catch (exception: Exception) {
            // Covers failures of createCipher itself, such as an unavailable transformation.
            Failure(Error.Encryption(cause = exception))
        }
    }

    // Expects the Success Pair(keyId, SecretKey) from findMasterKeyPair or generateMasterKey and
    // returns Success Pair(keyId, cipher). No IV is passed: randomized encryption is required, so
    // the provider picks the IV, which must be read from the returned cipher and kept for
    // createDecryptionCipher. Exceptions from init propagate to the caller.
    private fun initEncryptionCipher(masterKeyPairResult: Result<Pair<Long, SecretKey>, Error>, encryptCipherInstance: Cipher): Result<Pair<Long, Cipher>, Error> =
        when (masterKeyPairResult) {
            is Success -> {
                val masterKeyPair = masterKeyPairResult.result
                encryptCipherInstance.init(
                    Cipher.ENCRYPT_MODE,
                    masterKeyPair.second
                )
                Success(
                    Pair(
                        masterKeyPair.first,
                        encryptCipherInstance
                    )
                )
            }
            is Failure -> masterKeyPairResult.convert()
        }

    // True only when the alias for this accessibility and id holds a SecretKey that is not
    // destroyed; any lookup failure gives false, and unlike getMasterKey no deletion is scheduled.
    fun hasMasterKey(accessibility: KeyAccessibility, isKey: Long) =
        "technology.cariad.cat.keychain.${getKeyPrefix(accessibility)}$isKey".let { alias ->
            val key = keyStore.getSecretKeyEntry(alias).getResultOrNull()

            key?.isDestroyed == false
        }

    private fun generateMasterKey(accessibility: KeyAccessibility): Result<Pair<Long, SecretKey>, Error> {
        return try {
            val keyPrefix = getKeyPrefix(accessibility)

            @Suppress("KotlinConstantConditions")
            val keyId = System.currentTimeMillis()
            val keyAlias =
                "technology.cariad.cat.keychain.$keyPrefix$keyId"

            val keyGenParameterSpecBuilder =
                KeyGenParameterSpec.Builder(
                    keyAlias,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                ).apply {
                    // Restricts the key to 256-bit AES, CTR mode and no padding to match
                    // createCipher; randomized encryption makes the keystore reject
                    // caller-supplied IVs when encrypting.
                    setKeySize(256)
                    setBlockModes(KeyProperties.BLOCK_MODE_CTR)
                    setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    setRandomizedEncryptionRequired(true)
                    // Adds the authentication constraints; this must happen before build() below,
                    // because the spec is fixed at that point.
                    accessibility.applyTo(this)
                }

            // Because the generator uses the key store's own provider, the generated key is kept
            // in that store under keyAlias, where findMasterKeyPair and getMasterKey look for it.
            val keyGenerator = getKeyGenerator(
                KeyProperties.KEY_ALGORITHM_AES,
                keyStore.provider
            )
            keyGenerator.init(keyGenParameterSpecBuilder.build())
            val masterKey = keyGenerator.generateKey()

            // The payload has the same shape as findMasterKeyPair's: Pair(keyId, SecretKey).
            Success(Pair(keyId, masterKey))
        } catch (exception: Exception) {
            Failure(Error.KeyGeneration(exception))
        }
    }

    companion object {
        private fun createKeyGenerator(algorithm: String, provider: Provider): KeyGenerator =
            KeyGenerator.getInstance(algorithm, provider)
    }
}
