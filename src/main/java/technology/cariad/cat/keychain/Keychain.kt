/*
 * Declares the keychain API. Values are stored, retrieved, checked and removed by string key per
 * KeyAccessibility, either directly or in two steps: a Cipher is passed to storeEncrypted, or an
 * EncryptedContent is passed to decrypt. Most calls return a Result with a Keychain.Error, while
 * the store calls return an Error or null. The nested Error hierarchy carries the failure context used
 * across the module.
 */
package technology.cariad.cat.keychain

import android.content.Context
import javax.crypto.Cipher
import kotlinx.serialization.json.JsonElement
import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.error.ofReason
import technology.cariad.cat.utility.error.ofThrowable
import technology.cariad.cat.utility.result.Result

interface Keychain {
    companion object {
        /**
         * Returns a KeychainImpl bound to the given Context, typed as the interface.
         */
        fun createKeychain(context: Context): Keychain = KeychainImpl(context)
    }

    /**
     * Stores a value with a given key.
     *
     * @param key The key of the stored value.
     * @param value The value to store.
     *
     */
    fun store(
        key: String,
        value: Any?,
        accessibility: KeyAccessibility = KeyAccessibilityAlways(),
        serializer: (obj: Any?) -> JsonElement
    ): Error?

    fun storeEncrypted(
        key: String,
        value: Any?,
        accessibility: KeyAccessibility,
        masterKeyId: Long,
        cipher: Cipher,
        serializer: (obj: Any?) -> JsonElement
    ): Error?

    /**
     * Retrieves a value from the KeyChain that has been previously stored with a certain key.
     *
     * @param key The key of the stored value.
     */
    fun retrieve(
        key: String,
        accessibility: KeyAccessibility = KeyAccessibilityAlways(),
        instantiate: (data: JsonElement) -> Any?
    ): Result<Any?, Error>

    /**
     * Decrypts, instantiates and returns the EncryptedContent to its original instance.
     *
     * @param encryptedContent The EncryptedContent with the instantiated object.
     *
     * @return Either return the decrypted and instantiated object, or an Error, wrapped in a [Result].
     */
    fun decrypt(encryptedContent: EncryptedContent<Any?>?): Result<Any?, Error>

    /**
     * Returns a EncryptedContent instance to be used only for decrypting.
     */
    fun retrieveEncryptedContent(
        key: String,
        accessibility: KeyAccessibility,
        instantiate: (data: JsonElement) -> Any?
    ): Result<EncryptedContent<Any?>?, Error>

    /**
     * Verifies if a value has previously been associated to a certain key.
     */
    fun contains(
        key: String,
        accessibility: KeyAccessibility = KeyAccessibilityAlways()
    ): Result<Boolean, Error>

    /**
     * Removes any data associated with this key.
     */
    fun remove(
        key: String,
        accessibility: KeyAccessibility = KeyAccessibilityAlways()
    ): Result<Boolean, Error>

    /**
     * Returns the id of the master key for this accessibility (created if there is none) with a
     * cipher that encrypts with it, ready for storeEncrypted.
     */
    fun clearAll(
        accessibility: KeyAccessibility
    ): Result<Pair<Long, Cipher>, Error>

    /**
     * Each subclass fills a ContextualizedErrorContext with a reason, the keychain key or a cause.
     * CryptoProvider produces KeyDestroyed, Decryption, Encryption and KeyGeneration, and
     * EncryptedFile produces FileAccess.
     */
    sealed class Error(override val context: ContextualizedErrorContext) : SDKError, ContextualizedError {
        // Uses the ContextualizedError implementation, so the text is built from the context each
        // subclass supplies.
        override fun describe(): String {
            return super<ContextualizedError>.describe()
        }

        class ObjectDeserialization(cause: Exception?) :
            Error(ContextualizedErrorContext().withThrowable(cause))

        class Decryption(cause: Throwable?) :
            Error(ContextualizedErrorContext().withThrowable(cause))

        // Both arguments are optional; CryptoProvider passes only the cause.
        class Encryption(reason: String? = null, cause: Exception? = null) :
            Error(ContextualizedErrorContext.ofReason(reason).withThrowable(cause))

        class Serialization(cause: Throwable?) :
            Error(ContextualizedErrorContext().withThrowable(cause))

        class KeyStoreAccess(e: Exception) :
            Error(ContextualizedErrorContext.ofThrowable(e))

        class InvalidKey(key: String) :
            Error(ContextualizedErrorContext().withKeychainKey(key))

        // Combines a fixed reason naming the key with the key and the cause; for key "token" the
        // reason reads "Item for token could not be removed."
        class Deletion(key: String, cause: Exception?) :
            Error(
                ContextualizedErrorContext.ofReason("Item for $key could not be removed.")
                    .withKeychainKey(key)
                    .withThrowable(cause)
            )

        class KeyGeneration(e: Exception) :
            Error(ContextualizedErrorContext.ofThrowable(e))

        class FileAccess(e: Exception) :
            Error(ContextualizedErrorContext.ofThrowable(e))

        // getMasterKey raises this without a cause when the stored entry is not a usable
        // SecretKey.
        class KeyDestroyed(cause: Exception? = null) :
            Error(ContextualizedErrorContext().withThrowable(cause))
    }
}
