/*
 * Translates every Keychain.Error into a SecureStorage.Error that carries the key it concerns. The
 * underlying throwable is kept, and the reason is prefixed with the kind of keychain error. It is
 * used by KeychainSecureStorage for every failed keychain call.
 */
package technology.cariad.cat.lccutility.securestorage.keychain

import technology.cariad.cat.keychain.Keychain
import technology.cariad.cat.lccutility.securestorage.SecureStorage
import technology.cariad.cat.utility.error.reason
import technology.cariad.cat.utility.error.underlyingThrowable

fun Keychain.Error.toSecureStorageError(key: String): SecureStorage.Error {

    // The when is used as an expression over the sealed error types, so it must cover every one.
    // Decryption, Encryption, ObjectDeserialization and Serialization each map to their matching
    // storage error, and all other kinds fall into Other.
    return when (this) {
        is Keychain.Error.Decryption -> SecureStorage.Error.Decryption(
            key = key,
            message = "Keychain.Error.Decryption occurred: ${context.reason}",
            cause = underlyingThrowable
        )

        is Keychain.Error.Encryption -> SecureStorage.Error.Encryption(
            key = key,
            message = "Keychain.Error.Encryption occurred: ${context.reason}",
            cause = underlyingThrowable
        )

        is Keychain.Error.ObjectDeserialization -> SecureStorage.Error.Deserialization(
            key = key,
            message = "Keychain.Error.ObjectDeserialization occurred: ${context.reason}",
            cause = underlyingThrowable
        )

        is Keychain.Error.Serialization -> SecureStorage.Error.Serialization(
            key = key,
            message = "Keychain.Error.Serialization occurred: ${context.reason}",
            cause = underlyingThrowable
        )

        is Keychain.Error.FileAccess,
        is Keychain.Error.Deletion,
        is Keychain.Error.InvalidKey,
        is Keychain.Error.KeyDestroyed,
        is Keychain.Error.KeyGeneration,
        is Keychain.Error.KeyStoreAccess -> {
            // The reason names the runtime class, so a KeyDestroyed error yields a reason starting
            // "KeyDestroyed occurred: " followed by its context's reason.
            SecureStorage.Error.Other(
                key = key,
                message = "${this::class.java.simpleName} occurred: ${context.reason}",
                cause = underlyingThrowable
            )

        }
    }
}
