/*
 * Common base for the app's errors, making each one both an SDK error and a contextualized error;
 * the context defaults to a new ContextualizedErrorContext.
 */
package uk.co.obtenix.mybentley.errorhandling

import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.SDKError

sealed class AppError(
    override val context: ContextualizedErrorContext = ContextualizedErrorContext()
): SDKError, ContextualizedError {
    override fun toString(): String = describe()
}
