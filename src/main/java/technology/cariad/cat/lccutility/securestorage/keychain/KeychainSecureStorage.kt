/*
 * Adapts a Keychain to the SecureStorage interface: every call runs the keychain work on
 * Dispatchers.IO and turns the keychain's Success/Failure result into a Kotlin Result, with
 * keychain errors mapped through toSecureStorageError together with the key. Typed values are kept
 * as JSON elements, so getTyped and put first look up a kotlinx.serialization serializer from
 * the given KType. Only then do they call the keychain with a lambda that decodes or encodes that
 * element.
 */
package technology.cariad.cat.lccutility.securestorage.keychain

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import kotlin.reflect.KType
import technology.cariad.cat.keychain.Keychain
import technology.cariad.cat.lccutility.securestorage.SecureStorage
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success

class KeychainSecureStorage(
    val keychain: Keychain
) : SecureStorage {
    /**
     * Success carries the keychain's Boolean answer as is. Any failure, including file or key
     * store trouble, becomes a failed Result instead of false.
     */
    override suspend fun get(key: String): Result<Boolean> {

        return withContext(Dispatchers.IO) {

            when (val result = keychain.contains(key)) {
                is Success -> {
                    Result.success(result.result)
                }
                is Failure -> {
                    Result.failure(result.error.toSecureStorageError(key))
                }
            }

        }
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun <T> getTyped(key: String, typeOf: KType): Result<T> {
        val serializer = try {
            // serializer(typeOf) throws SerializationException when the type has no serializer.
            // The cast checks only that the object is a KSerializer, because T is erased at
            // runtime.
            serializer(typeOf) as? KSerializer<T>
        } catch (e: SerializationException) {
            return Result.failure(
                SecureStorage.Error.Deserialization(
                    key = key,
                    message = "$typeOf is not serializable / has no Serializer",
                    cause = e
                )
            )
        }
        // This branch returns a Deserialization error with no underlying throwable, unlike the
        // catch above.
        if (serializer == null) {
            return Result.failure(
                SecureStorage.Error.Deserialization(
                    key = key,
                    message = "Cannot create serializer for $typeOf"
                )
            )
        }

        // The serializer lookup happens before this switch, so lookup failures return on the
        // caller's dispatcher without touching the keychain.
        return withContext(Dispatchers.IO) {
            when (
                val result = keychain.retrieve(key) { jsonElement ->
                    Json.decodeFromJsonElement(
                        deserializer = serializer,
                        element = jsonElement
                    )
                }
            ) {
                is Success -> {
                    val value = result.result
                    // A null value from the keychain is reported as NotFound rather than as a
                    // successful null, so callers always get a non-null T on success.
                    if (value != null) {
                        Result.success(value as T)
                    } else {
                        Result.failure(
                            SecureStorage.Error.NotFound(
                                key
                            )
                        )
                    }
                }

                is Failure -> {
                    // Keychain failures, including decoding errors raised while reading, come back
                    // as SecureStorage errors tagged with this key.
                    Result.failure(result.error.toSecureStorageError(key))
                }
            }
        }
    }

    override suspend fun remove(key: String): Result<Unit> {

        return withContext(Dispatchers.IO) {
            when (val result = keychain.remove(key)) {
                is Success -> {
                    Result.success(Unit)
                }
                is Failure -> {
                    Result.failure(result.error.toSecureStorageError(key))
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun <T> put(
        key: String,
        value: T,
        typeOf: KType
    ): Result<Unit> {
        // This mirrors the lookup in retrieve but reports Serialization errors, because the
        // failure happens while storing.
        val serializer = try {
            serializer(typeOf) as? KSerializer<T>
        } catch (e: SerializationException) {
            return Result.failure(
                SecureStorage.Error.Serialization(
                    key = key,
                    message = "$typeOf is not serializable / has no Serializer",
                    cause = e
                )
            )
        }
        if (serializer == null) {
            return Result.failure(
                SecureStorage.Error.Serialization(
                    key = key,
                    message = "Cannot create serializer for $typeOf"
                )
            )
        }

        return withContext(Dispatchers.IO) {

            // keychain.store returns a nullable error. Null means the value was written and maps
            // to success, and a non-null error is converted and wrapped as a failure.
            keychain.store(
                key = key,
                value = value
            ) { o ->
                Json.encodeToJsonElement(
                    serializer = serializer,
                    value = o as T
                )
            }?.toSecureStorageError(key)?.let { error ->
                Result.failure<Unit>(error)
            } ?: Result.success(Unit)
        }
    }
}
