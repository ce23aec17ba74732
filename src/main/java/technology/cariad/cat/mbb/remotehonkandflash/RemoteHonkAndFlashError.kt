/*
 * Sealed errors for honk-and-flash requests, each carrying a ContextualizedErrorContext, so
 * callers can match exhaustively on the two cases: vehicle out of range and vehicle position
 * unavailable.
 */
package technology.cariad.cat.mbb.remotehonkandflash

import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.ContextualizedErrorContext

/**
 * Errors regarding Honk & Flash Actions.
 */
sealed class RemoteHonkAndFlashError(override val context: ContextualizedErrorContext) : ContextualizedError {
    class VehicleOutOfRange(
        context: ContextualizedErrorContext
    ) : RemoteHonkAndFlashError(context)

    class VehiclePositionUnavailable(
        context: ContextualizedErrorContext
    ) : RemoteHonkAndFlashError(context)
}
