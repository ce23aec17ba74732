/*
 * Stores, loads and removes ClientKeyPair entries in a Keychain under a key the caller chooses,
 * and logs any keychain failure with the module name. Writing turns the pair into an org.json
 * object through serialize, then into a kotlinx JsonElement through its string form. Reading runs
 * the reverse path and hands the key pair part to a KeyPairProvider. Read and delete swallow
 * failures after logging them, while write returns the error to the caller.
 */
package technology.cariad.cat.bleident

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import org.json.JSONObject
import technology.cariad.cat.keychain.Keychain
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.extensions.warnFailureWithModule
import technology.cariad.cat.utility.extensions.warnSdkErrorWithModule
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success

/**
 * Deletes a [ClientKeyPair] from the [Keychain].
 */
@InternalCATApi
internal fun ClientKeyPair.Companion.deleteFromKeychain(keychain: Keychain, key: String) {

    // A failed removal is only logged and is not returned, so callers cannot tell it apart from a
    // success.
    when (val result = keychain.remove(key = key)) {
        is Success -> Unit
        is Failure -> {
            L.warnFailureWithModule(
                moduleName = moduleName,
                failure = result,
                message = {
                    "deleteFromKeychain(): Failed to delete key pair from Keychain using key $key."
                }
            )
        }
    }

}

/**
 * Reads a [ClientKeyPair] from the [Keychain].
 *
 * @param keychain The [Keychain] to read from.
 * @param keyPairProvider A [BLEIdent.KeyPairProvider] used to decode parts of the [ClientKeyPair].
 * @param key The key used to store the [ClientKeyPair] into the [Keychain] (see [writeToKeychain]).
 *
 * @return The [ClientKeyPair] loaded from the [Keychain] or `null` if such a [ClientKeyPair]
 *         could not be found for the given [key].
 */
@InternalCATApi
internal fun ClientKeyPair.Companion.readFromKeychain(
    keychain: Keychain,
    keyPairProvider: BLEIdent.KeyPairProvider,
    key: String
): ClientKeyPair? {

    // Every Failure from retrieve is logged and mapped to null, so callers cannot tell the kinds
    // of failure apart.
    return when (val result = keychain.retrieve(key) { decodeKeyPair(keyPairProvider, it) }) {
        is Success -> result.result as ClientKeyPair?
        is Failure -> {
            L.warnFailureWithModule(
                moduleName = moduleName,
                failure = result,
                message = {
                    "readFromKeychain(): Failed to retrieve key pair from Keychain using key $key."
                }
            )
            null
        }
    }

}

/**
 * Bridges the two JSON libraries by printing the kotlinx element to text and reparsing that text
 * as a JSONObject for fromJson.
 */
private fun ClientKeyPair.Companion.decodeKeyPair(
    keyPairProvider: BLEIdent.KeyPairProvider,
    it: JsonElement
): ClientKeyPair = fromJson(keyPairProvider, JSONObject(it.toString()))

/**
 * Writes this [ClientKeyPair] to the [Keychain].
 *
 * @param keychain The [Keychain] to write to.
 * @param key The key to be used to store this [ClientKeyPair] into the [Keychain].
 *
 * @return `null` if writing was successful or [Keychain.Error] if write failed for some reason.
 */
@InternalCATApi
internal fun ClientKeyPair.writeToKeychain(keychain: Keychain, key: String): Keychain.Error? {
    val error = keychain.store(key, this) { encodeKeyPair(it as ClientKeyPair) }
    if (error != null) {
        L.warnSdkErrorWithModule(moduleName, error) {
            "writeToKeychain(): Failed to store key pair using $key"
        }
        return error
    }
    return null
}

/**
 * Inverse of decodeKeyPair: the org.json output of serialize is printed to text and reparsed as a
 * kotlinx JsonElement for the keychain.
 */
private fun encodeKeyPair(it: ClientKeyPair): JsonElement =
    Json.Default.parseToJsonElement(
        it.serialize().toString()
    )
