/*
 * Declares a suspending key-value store whose failures are thrown as subclasses of a sealed Error,
 * each carrying the affected key. put receives the value's KType alongside the value. getTyped
 * also takes a KType and returns a non-null T, while get returns a nullable T.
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

    public suspend fun remove(key: String)

    public suspend fun <T> put(key: String, value: T, typeOf: KType)

    public suspend fun <T> get(key: String): T?

    public suspend fun <T> getTyped(key: String, typeOf: KType): T
}
