/*
 * Persists arbitrary objects as encrypted files, one file per key and accessibility level, under
 * the app's keychain directory. Storing serializes the object to JSON, encrypts it with a cipher
 * obtained through clearAll, and writes a JSON envelope holding a version, the master key id, the
 * Base64 IV and the Base64 ciphertext. Retrieval reverses this: contentInformation reads and
 * parses the file, retrieveEncryptedContent builds a decryption cipher for the recorded key id and
 * IV, and decrypt runs that cipher and hands the parsed JSON to the caller's instantiate function.
 * Errors come back as Result failures or nullable Keychain.Error values instead of being thrown.
 */
package technology.cariad.cat.keychain

import android.content.Context
import android.util.Base64
import java.io.File
import javax.crypto.Cipher
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.error.underlyingThrowable
import technology.cariad.cat.utility.extensions.getIntPath
import technology.cariad.cat.utility.extensions.getLongPath
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.result.convert
import technology.cariad.cat.utility.result.getErrorOrNull
import technology.cariad.cat.utility.result.getResultOrNull

/**
 * Holds only the Context, which is used to locate the files directory; the crypto provider is
 * looked up afresh on every call, so operations share no cached key store state.
 */
internal class KeychainImpl(val context: Context) : Keychain {

    companion object {

        /**
         * These builders only produce log text, and they are evaluated lazily inside the logger
         * lambdas.
         */
        private fun storeSerializationFailureMessage(obj: Any?) = "storeInternal(): Failed to serialize $obj"

        private fun storeFailureMessage(key: String, file: File) =
            "storeInternal(): Failed to store object with key $key to file ${file.path}"

        private fun contentInformationFailureMessage(key: String, file: File) =
            "contentInformation(): Failed to retrieve object for key $key from file ${file.path}."
    }

    /**
     * Asks a freshly built crypto provider for an encryption cipher for this accessibility level;
     * the Success value pairs the master key id with the cipher, and store destructures that pair.
     * A key store failure is converted to the same error type.
     */
    override fun clearAll(accessibility: KeyAccessibility): Result<Pair<Long, Cipher>, Keychain.Error> =
        when (val result = cryptoProvider) {
            is Success -> result.result.createEncryptionCipher(accessibility)
            is Failure -> result.convert()
        }

    /**
     * A key that cannot be turned into a file name, or whose file does not exist, counts as
     * removed and gives Success(true); otherwise the result is File.delete's boolean, so false
     * means the file existed but was not deleted.
     */
    override fun remove(key: String, accessibility: KeyAccessibility): Result<Boolean, Keychain.Error> {
        val keychainDirectory = getKeychainDirectory(context)
        val file = encryptedFileFor(keychainDirectory, key, accessibility)
            ?: return Success(true)
        return when (val result = file.checkExists()) {
            is Success -> if (result.result) {
                try {
                    Success(File(file.filePath).delete())
                } catch (e: Exception) {
                    // Only exceptions thrown by delete become FileAccess; a failed existence check
                    // is passed through unchanged.
                    Failure(Keychain.Error.FileAccess(e))
                }
            } else {
                Success(true)
            }
            is Failure -> result
        }
    }

    /**
     * The cipher's iv is read after doFinal and written next to the ciphertext, and masterKeyId is
     * recorded so that retrieval can build the matching decryption cipher. Returns null on
     * success.
     */
    override fun storeEncrypted(
        key: String,
        obj: Any?,
        accessibility: KeyAccessibility,
        masterKeyId: Long,
        cipher: Cipher,
        serializer: (Any?) -> JsonElement
    ): Keychain.Error? {
        val keychainDirectory = getKeychainDirectory(context)

        // Check or create directory
        val keychainFile = File(keychainDirectory)
        if (!keychainFile.exists()) {
            // A false result from mkdirs means the directory is still missing, so nothing could be
            // written.
            if (!keychainFile.mkdirs()) {
                return Keychain.Error.Encryption(reason = "Directory path $keychainFile could not be created.")
            }
        }

        // A key that cannot be hex-encoded yields InvalidKey before anything is serialized.
        val fileName = encryptedFileFor(keychainFile.path, key, accessibility)?.filePath
            ?: return Keychain.Error.InvalidKey(key)
        val file = File(fileName)

        // Object to byte stream
        val objStream = try {
            // Exceptions from the caller's serializer are caught here, so they are reported as
            // Serialization rather than Encryption.
            serializer(obj).toString().toByteArray()
        } catch (e: Exception) {
            L.logError(moduleName, e) { storeSerializationFailureMessage(obj) }
            return Keychain.Error.Serialization(e)
        }

        // Write to file
        try {
            val encrypted = cipher.doFinal(objStream)
            val iv = Base64.encodeToString(cipher.iv, Base64.NO_WRAP)
            // writeText replaces any earlier file for this key. contentInformation reads back
            // these same four fields, and the NO_WRAP encoding keeps each value on a single line.
            file.writeText(
                JsonObject(
                    mapOf(
                        "version" to JsonPrimitive(1),
                        "keyId" to JsonPrimitive(masterKeyId),
                        "iv" to JsonPrimitive(iv),
                        "content" to JsonPrimitive(Base64.encodeToString(encrypted, Base64.NO_WRAP))
                    )
                ).toString()
            )
        } catch (e: Exception) {
            L.logError(moduleName, e) { storeFailureMessage(key, file) }
            return Keychain.Error.Encryption(cause = e)
        }
        return null
    }

    /**
     * Fetches a new key id and cipher for every write, so each stored object carries its own IV; a
     * provider failure is returned as its error.
     */
    override fun store(key: String, obj: Any?, accessibility: KeyAccessibility, serializer: (Any?) -> JsonElement): Keychain.Error? {
        return when (val result = clearAll(accessibility)) {
            is Success -> {
                val (masterKeyId, cipher) = result.result
                storeEncrypted(
                    key = key,
                    obj = obj,
                    accessibility = accessibility,
                    masterKeyId = masterKeyId,
                    cipher = cipher,
                    serializer = serializer
                )
            }
            is Failure -> result.getErrorOrNull()
        }
    }

    /**
     * A missing entry surfaces as Success(null) from the first stage, and decrypt passes it
     * through as a null object.
     */
    override fun retrieve(key: String, accessibility: KeyAccessibility, instantiate: (JsonElement) -> Any?): Result<Any?, Keychain.Error> {
        return when (val result = retrieveEncryptedContent(key, accessibility, instantiate)) {
            is Success -> decrypt(result.result)
            is Failure -> result.convert()
        }
    }

    override fun decrypt(encryptedContent: EncryptedContent<Any?>?): Result<Any?, Keychain.Error> {
        // Null content means there was no entry or the key was destroyed, and either case is
        // reported as a successful null.
        encryptedContent ?: return Success(null)
        // Exceptions from doFinal map to Decryption. Failures after that point, in text decoding,
        // JSON parsing or instantiate, map to ObjectDeserialization.
        val decrypted = try {
            encryptedContent.cipher.doFinal(encryptedContent.contentInformation.encryptedContent)
        } catch (e: Exception) {
            return Failure(Keychain.Error.Decryption(e))
        }

        return try {
            // Kotlin decodes these bytes as UTF-8, the same charset that toByteArray used in
            // storeEncrypted.
            val jsonData = String(decrypted)
            val jsonElement = Json.parseToJsonElement(jsonData)
            val obj = encryptedContent.instantiate(jsonElement)
            Success(obj)
        } catch (e: Exception) {
            Failure(Keychain.Error.ObjectDeserialization(e))
        }
    }

    /**
     * The cipher is built from the key id and IV that were read from the file, not from the
     * current master key.
     */
    override fun retrieveEncryptedContent(key: String, accessibility: KeyAccessibility, instantiate: (JsonElement) -> Any?): Result<EncryptedContent<Any?>?, Keychain.Error> {
        return when (val result = contentInformation(key, accessibility)) {
            is Success -> {
                val content = result.result ?: return Success(null)
                when (val providerResult = cryptoProvider) {
                    is Success -> when (val cipherResult = providerResult.result
                        .createDecryptionCipher(accessibility, content.keyId, content.initializationVector)) {
                        is Success -> Success(EncryptedContent(content, cipherResult.result, instantiate))
                        is Failure -> if (cipherResult.error is Keychain.Error.KeyDestroyed) {
                            // A destroyed master key leaves the entry undecryptable. Its file is
                            // deleted before this returns Success(null).
                            remove(key, accessibility)
                            Success(null)
                        } else {
                            // Any other cipher error is rewrapped as Decryption around its
                            // underlying throwable.
                            Failure(Keychain.Error.Decryption(cipherResult.error.underlyingThrowable))
                        }
                    }
                    is Failure -> providerResult.convert()
                }
            }
            is Failure -> result.convert()
        }
    }

    /**
     * The result is true only when the file exists and verifyKey still finds the master key id
     * recorded in it; a key that cannot be encoded gives false.
     */
    override fun contains(key: String, accessibility: KeyAccessibility): Result<Boolean, Keychain.Error> {
        val keychainDirectory = getKeychainDirectory(context)
        val file = encryptedFileFor(keychainDirectory, key, accessibility)
            ?: return Success(false)
        return when (val result = file.checkExists()) {
            is Success -> Success(result.result && verifyKey(key, accessibility))
            is Failure -> result
        }
    }

    /**
     * An unencodable key, a missing file or a failed existence check all give Success(null). By
     * contrast, remove and contains propagate a failed existence check.
     */
    private fun contentInformation(key: String, accessibility: KeyAccessibility): Result<ContentInformation?, Keychain.Error> {
        val keychainDirectory = getKeychainDirectory(context)
        val file = encryptedFileFor(keychainDirectory, key, accessibility)
            ?.let { encryptedFile ->
                if (encryptedFile.checkExists().getResultOrNull() == true) File(encryptedFile.filePath) else null
            }
            ?: return Success(null)

        return try {
            val providerResult = cryptoProvider
            if (providerResult is Failure) {
                return providerResult.convert()
            }
            // The Failure branch has already returned above, so this cast holds.
            val crypto = (providerResult as Success<CryptoProvider, Keychain.Error>).result
            val fileContent = file.readBytes()

            val version: Int?
            val keyId: Long
            val iv: ByteArray
            val content: ByteArray
            // Files written by storeEncrypted parse as a JSON object; any other content is treated
            // as raw bytes.
            val jsonObject = String(fileContent).toJsonObjectOrNull()
            if (jsonObject != null) {
                version = jsonObject.getIntPath("version")
                keyId = jsonObject.getLongPath("keyId")
                iv = Base64.decode(jsonObject.getStringPath("iv"), Base64.NO_WRAP)
                content = Base64.decode(jsonObject.getStringPath("content"), Base64.NO_WRAP)
            } else {
                // Content without a JSON wrapper: the IV followed by the encrypted bytes
                version = null
                // Raw entries carry no key id, so 0 is what reaches createDecryptionCipher.
                keyId = 0L
                // For example, with keySize 16 and a 48-byte file, bytes 0 to 15 become the IV and
                // bytes 16 to 47 the ciphertext. A file shorter than keySize makes copyOfRange
                // throw, which ends as a Decryption failure.
                iv = fileContent.copyOfRange(0, crypto.keySize)
                content = fileContent.copyOfRange(crypto.keySize, fileContent.size)
            }

            val contentInfo = ContentInformation(
                key = key,
                keyId = keyId,
                version = version,
                initializationVector = iv,
                encryptedContent = content
            )
            Success(contentInfo)
        } catch (e: Exception) {
            // Read, parse and Base64 errors are all logged and then reported as Decryption.
            L.logError(moduleName, e) { contentInformationFailureMessage(key, file) }
            return Failure(Keychain.Error.Decryption(e))
        }
    }

    /**
     * Reads and parses the whole file only to get its key id. Any failure or missing entry yields
     * false instead of an error.
     */
    fun verifyKey(key: String, accessibility: KeyAccessibility): Boolean {
        val contentInfo = when (val result = contentInformation(key, accessibility)) {
            is Success -> result.result
            is Failure -> null
        } ?: return false

        return when (val providerResult = cryptoProvider) {
            is Success -> providerResult.result.hasMasterKey(accessibility, contentInfo.keyId)
            is Failure -> false
        }
    }
}
