/*
 * Defines car finder failures as a sealed hierarchy, so a when over CarFinderError can be
 * exhaustive; each error carries its context.
 */
package technology.cariad.cat.mbb.carfinder

import technology.cariad.cat.mbb.common.Coordinate
import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.ContextualizedErrorContext

sealed class CarFinderError(override val context: ContextualizedErrorContext) : ContextualizedError {
    /**
     * Keeps the rejected coordinate so it can be reported with the error.
     */
    class InvalidCoordinate(
        val coordinate: Coordinate,
        context: ContextualizedErrorContext
    ) : CarFinderError(context)
}
