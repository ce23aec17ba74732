/*
 * Stores error details under keys, where a nested ContextualizedError under underlyingErrorKey
 * makes its context's entries visible too. Reads go through a merged map in which this context's
 * own entries win. Writes replace the map with a copy. On construction a UUID is added unless the
 * chain already has one, and indentation depth is pushed down the chain for toString.
 */
package technology.cariad.cat.utility.error

import java.util.UUID

/**
 * A collection of key-values with useful information to add some context to
 * an error.
 *
 * Use the established keys ([ContextualizedErrorContextKey]) provided in the
 * SDK to use a standardized way to retrieve values from this context.
 * In case you want your custom implementations of errors to be able to
 * leverage the information of their underlying errors you can add such they
 * error by using the key [ContextualizedErrorContextKey.underlyingErrorKey]
 * and read them by casting the value to another error.
 */
class ContextualizedErrorContext(
    values: Map<ContextualizedErrorContextKey, Any> = mapOf()
) {
    /**
     * Only this context's own entries; get and keys also see those of underlying contexts.
     */
    var values: Map<ContextualizedErrorContextKey, Any> = values
        private set

    constructor(vararg elements: Pair<ContextualizedErrorContextKey, Any>)
            : this(elements.toMap())

    /**
     * Includes keys from every nested underlying context, not just this map.
     */
    val keys: Set<ContextualizedErrorContextKey>
        get() {
            return values.mergedWithUnderlyingErrorContextValues().keys
        }

    val vin: String?
        get() = this[ContextualizedErrorContextKey.vinKey] as? String

    /**
     * These three views read the same key through the merged map, each returning null when the
     * value is not of its type.
     */
    internal val underlyingContextualizedError: ContextualizedError?
        get() = this[ContextualizedErrorContextKey.underlyingErrorKey] as? ContextualizedError

    val underlyingSDKError: SDKError?
        get() = this[ContextualizedErrorContextKey.underlyingErrorKey] as? SDKError

    val underlyingThrowable: Throwable?
        get() = this[ContextualizedErrorContextKey.underlyingErrorKey] as? Throwable

    /**
     * Indentation level for toString: the root is 0 and each nested context is one deeper, so
     * depth 2 indents entries by 9 spaces.
     */
    private var depth: Int = 0

    override fun toString(): String {
        var result = "["
        // The underlying error is listed first, the other keys by their raw value.
        val sortedKeys = values.keys.sortedWith { self, other ->
            if (self == other) 0
            else if (self == ContextualizedErrorContextKey.underlyingErrorKey) -1
            else if (other == ContextualizedErrorContextKey.underlyingErrorKey) 1
            else self.rawValue.compareTo(other.rawValue)
        }
        // Only own entries print here; a nested error appears through its describe().
        sortedKeys.forEach { key ->
            values[key]?.let { value ->
                result += "\n${"   ".repeat(n = depth + 1)}${
                when (value) {
                    is String -> "$key: \"${value}\""
                    is ContextualizedError -> "$key: ${value.describe()}"
                    else -> "$key: $value"
                }
                }"
            }
        }
        // The closing bracket sits one indentation level left of the entries.
        result += "\n${"   ".repeat(n = depth)}]"
        return result
    }

    operator fun get(key: ContextualizedErrorContextKey): Any? {
        return values.mergedWithUnderlyingErrorContextValues()[key]
    }

    /**
     * A new map is built, so a map obtained earlier from values does not change.
     */
    operator fun set(key: ContextualizedErrorContextKey, value: Any) {
        values = values.toMutableMap().apply {
            put(key, value)
        }
    }

    fun put(key: ContextualizedErrorContextKey, value: Any) {
        set(key, value)
    }

    /**
     * Recurses down the underlying ContextualizedError chain, adding one per level.
     */
    internal fun propagateDepth(depth: Int) {
        this.depth = depth
        underlyingContextualizedError?.context?.propagateDepth(depth + 1)
    }

    /**
     * A wrapping context finds the inner error's uuid through the merged map and keeps it instead
     * of creating another.
     */
    init {
        val finalValues = values.mergedWithUnderlyingErrorContextValues()
        if (finalValues[ContextualizedErrorContextKey.uuidKey] == null) {
            this[ContextualizedErrorContextKey.uuidKey] = UUID.randomUUID()
        }
        propagateDepth(0)
    }

    companion object
}
