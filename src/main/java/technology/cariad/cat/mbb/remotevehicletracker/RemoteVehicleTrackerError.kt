/*
 * Defines the errors specific to the remote vehicle tracker; the class is sealed, so every case is
 * listed here and carries its error context.
 */
package technology.cariad.cat.mbb.remotevehicletracker

import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.ContextualizedErrorContext

sealed class RemoteVehicleTrackerError(override val context: ContextualizedErrorContext) :
    ContextualizedError {
    class CallCenterNotFound(context: ContextualizedErrorContext) :
        RemoteVehicleTrackerError(context)
}
