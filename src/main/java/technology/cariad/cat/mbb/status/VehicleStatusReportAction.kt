/*
 * Maps a status report action's state to the generic pending-action status. NOT_FOUND has no
 * counterpart, so it yields null, which callers must handle.
 */
package technology.cariad.cat.mbb.status

import technology.cariad.cat.mbb.pendingaction.PendingStatus

/**
 * Converts State into PendingStatus.
 *
 * @return The corresponding PendingStatus.
 */
internal fun VehicleStatusReportAction.State.toPendingStatus(): PendingStatus? = when (this) {
    VehicleStatusReportAction.State.SUCCESSFUL -> PendingStatus.FINISHED
    VehicleStatusReportAction.State.FAIL -> PendingStatus.FAILED
    VehicleStatusReportAction.State.IN_PROGRESS -> PendingStatus.IN_PROGRESS
    VehicleStatusReportAction.State.NOT_FOUND -> null
}
