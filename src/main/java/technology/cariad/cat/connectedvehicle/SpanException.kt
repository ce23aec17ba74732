package technology.cariad.cat.connectedvehicle

import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.underlyingThrowable

/**
 * Wraps a [ContextualizedError] so that it can be recorded as an exception on a span.
 */
internal data class SpanException(
    val error: ContextualizedError
) : Exception(
    error::class.simpleName,
    error.underlyingThrowable
)
