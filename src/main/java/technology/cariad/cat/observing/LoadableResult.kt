package technology.cariad.cat.observing

import java.time.Instant

/**
 * Holds the resulting value of a [Loadable] process
 *
 * @param ValueType The result type
 * @property loadedAt When the result was built
 */
data class LoadableResult<ValueType>(
    val value: ValueType,
    val loadedAt: Instant
)
