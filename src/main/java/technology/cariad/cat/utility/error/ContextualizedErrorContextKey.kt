/*
 * Identifies entries in a ContextualizedErrorContext by text. Equality and hash use rawValue only,
 * so a key built anew with the same string finds the same entry.
 */
package technology.cariad.cat.utility.error

/**
 * A (hopefully) unique key/identifier used by a [ContextualizedErrorContext]
 * to store and retrieve informations.
 */
class ContextualizedErrorContextKey(
    val rawValue: String,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ContextualizedErrorContextKey

        if (rawValue != other.rawValue) return false

        return true
    }

    override fun hashCode(): Int {
        return rawValue.hashCode()
    }

    /**
     * rawValue is also what the context's toString prints and sorts by.
     */
    override fun toString(): String {
        return rawValue
    }

    /**
     * Shared keys that the context and its helper functions read and write.
     */
    companion object {
        val uuidKey = ContextualizedErrorContextKey("uuid")
        val underlyingErrorKey = ContextualizedErrorContextKey("underlyingError")
        val reasonKey = ContextualizedErrorContextKey("reason")
        val vinKey = ContextualizedErrorContextKey("vin")
    }
}
