/*
 * Declares a suspending key-value store whose failures come back as failed Results holding
 * subclasses of a sealed Error, each carrying the affected key. put receives the value's KType
 * alongside the value. getTyped also takes a KType and returns a non-null T, while get tells
 * whether a value is stored under the key.
 */
package technology.cariad.cat.lccutility.securestorage

import kotlin.reflect.KType

public interface SecureStorage {

    /**
     * Being sealed, a when over Error can cover every case exhaustively without an else branch.
     */
    public sealed class Error: Throwable() {
        public data class NotFound(public val key: String): Error()
        public data class Encryption(public val key: String, override val message: String, override val cause: Throwable?): Error()
        public data class Decryption(public val key: String, override val message: String, override val cause: Throwable?): Error()
        /**
         * Only the serialization errors default their cause to null; the others require it
         * explicitly.
         */
        public data class Serialization(public val key: String, override val message: String, override val cause: Throwable? = null): Error()
        public data class Deserialization(public val key: String, override val message: String, override val cause: Throwable? = null): Error()
        public data class Other(public val key: String, override val message: String, override val cause: Throwable?): Error()
    }

    public suspend fun remove(key: String): Result<Unit>

    public suspend fun <T> put(key: String, value: T, typeOf: KType): Result<Unit>

    public suspend fun get(key: String): Result<Boolean>

    public suspend fun <T> getTyped(key: String, typeOf: KType): Result<T>
}
