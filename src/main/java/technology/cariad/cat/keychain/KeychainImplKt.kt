/*
 * Top-level helpers used by the keychain: they open the Android key store and wrap it in a
 * CryptoProvider, map a key and accessibility level to a file path, and locate the versioned
 * storage directory. Every read of cryptoProvider or androidKeyStore opens and loads a new
 * KeyStore instance, and key store exceptions are turned into Keychain.Error failures instead of
 * being thrown.
 */
package technology.cariad.cat.keychain

import android.content.Context
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.UnrecoverableEntryException
import javax.crypto.SecretKey
import org.json.JSONObject
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.extensions.toHexDigits
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.result.convert

internal val moduleName = L.ModuleName("Keychain")

/**
 * This is a computed property, so two reads produce two separate providers and two key store
 * loads.
 */
internal val cryptoProvider: Result<CryptoProvider, Keychain.Error>
    get() =
        when (val result = androidKeyStore) {
            is Success -> Success(CryptoProvider(keyStore = result.result))
            is Failure -> result.convert()
        }

internal fun encryptedFileFor(directory: String, key: String, accessibility: KeyAccessibility): EncryptedFile? =
    fileNameForKey(key, accessibility)?.let { fileName ->
        EncryptedFile("$directory/$fileName")
    }

/**
 * The file name is the hex form of the key, an underscore and the accessibility key name, so the
 * same key under two accessibility levels lands in two files. When toHexDigits throws
 * IllegalStateException there is no file name, and callers treat the key as absent or invalid.
 */
internal fun fileNameForKey(key: String, accessibility: KeyAccessibility): String? {
    return try {
        "${key}_${getKeyName(accessibility)}".toHexDigits()
    } catch (ex: IllegalStateException) {
        L.logError(moduleName, ex) { fileNameForKeyFailureMessage(key, accessibility) }
        null
    }
}

private fun fileNameForKeyFailureMessage(key: String, accessibility: KeyAccessibility) =
    "fileNameForKey(): Failed to generate file name for key = $key / accessibility = $accessibility"

/**
 * Returns null for any text that is not a JSON object, which is how contentInformation chooses the
 * raw format.
 */
internal fun String.toJsonObjectOrNull(): JSONObject? {
    return try {
        JSONObject(this)
    } catch (e: Exception) {
        return null
    }
}

internal val androidKeyStore: Result<KeyStore, Keychain.Error>
    get() = keyStore("AndroidKeyStore")

internal fun keyStore(keyStoreName: String): Result<KeyStore, Keychain.Error> {
    return try {
        Success(KeyStore.getInstance(keyStoreName).apply {
            // The key store must be loaded before it can be queried; passing null supplies no load
            // parameters.
            load(null)
        })
    } catch (e: Exception) {
        Failure(Keychain.Error.KeyStoreAccess(e))
    }
}

/**
 * Deleting an alias that is not present succeeds. Only a KeyStoreException from deleteEntry is
 * reported as Deletion, while other failures, including those from containsAlias, become
 * KeyStoreAccess.
 */
internal fun KeyStore.deleteKeyStoreEntry(alias: String): Result<Unit, Keychain.Error> {
    return try {
        if (containsAlias(alias)) {
            try {
                deleteEntry(alias)
                Success(Unit)
            } catch (e: KeyStoreException) {
                Failure(Keychain.Error.Deletion(alias, e))
            }
        } else {
            Success(Unit)
        }
    } catch (e: Exception) {
        Failure(Keychain.Error.KeyStoreAccess(e))
    }
}

/**
 * A missing alias, or an entry that is not a secret key, gives Success(null).
 * UnrecoverableEntryException is reported as KeyDestroyed rather than KeyStoreAccess.
 */
internal fun KeyStore.getSecretKeyEntry(alias: String): Result<SecretKey?, Keychain.Error> {
    return try {
        Success(getEntry(alias, null).let { entry ->
            val secretKeyEntry = entry as? KeyStore.SecretKeyEntry
            secretKeyEntry?.let { it.secretKey }
        })
    } catch (e: Exception) {
        if (e is UnrecoverableEntryException) {
            Failure(Keychain.Error.KeyDestroyed(e))
        } else {
            Failure(Keychain.Error.KeyStoreAccess(e))
        }
    }
}

/**
 * Appended to the base directory name, giving a path ending in KeychainObjectsAPI23. Changing it
 * points every operation at a different directory.
 */
private const val version: Int = 23

public fun getKeychainDirectory(context: Context): String =
    getVersionedKeychainDirectory(context)

internal fun getVersionedKeychainDirectory(context: Context): String =
    getBaseKeychainDirectory(context) + version

internal fun getBaseKeychainDirectory(context: Context): String =
    context.filesDir.getAbsolutePath() + "/KeychainObjectsAPI"
