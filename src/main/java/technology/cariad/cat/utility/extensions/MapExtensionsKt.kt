/*
 * Map helpers under the names callers use to drop null values, copy a decoded map, or give its
 * values the type the caller knows they have.
 */
package technology.cariad.cat.utility.extensions

/**
 * Keeps the entries whose value is not null, in their order.
 */
@Suppress("UNCHECKED_CAST")
fun <K, V : Any> Map<K, V?>.filterNotNullValues(): Map<K, V> =
    filterValues { it != null } as Map<K, V>

fun <K, V : Any> Map<K, V?>.removeNullValues(): Map<K, V> =
    filterNotNullValues()

/**
 * Drops null values and types the rest as V, as decoded maps hold only the instantiated V.
 */
@Suppress("UNCHECKED_CAST")
fun <K, V> Map<K, *>.finalizeMap(): Map<K, V> =
    filterValues { it != null } as Map<K, V>

@Suppress("UNCHECKED_CAST")
fun <K, V> Map<K, *>.castValues(): Map<K, V> =
    this as Map<K, V>

/**
 * A read-only copy that later changes to this map do not reach.
 */
fun <K, V> Map<K, V>.copyMap(): Map<K, V> =
    toMap()
