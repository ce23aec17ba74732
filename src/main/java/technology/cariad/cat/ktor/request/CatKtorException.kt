/*
 * A Throwable that sendCatRequest returns for every failed request. It carries the collected error
 * context together with the underlying exception's message and cause.
 */
package technology.cariad.cat.ktor.request

import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.ContextualizedErrorContext

/**
 * Represents an error scoped to a CAT instance.
 *
 * @property [message]
 *   The reason causing this error.
 *
 * @property [context]
 *   Contextual error.
 */
class CatKtorException(
    override val context: ContextualizedErrorContext,
    override val message: String?,
    override val cause: Throwable?
) : Throwable(), ContextualizedError
