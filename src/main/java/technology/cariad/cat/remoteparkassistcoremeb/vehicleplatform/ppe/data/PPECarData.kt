/*
 * Bundles the latest PPE messages, the internal timeout and the function response status into one
 * immutable value. The parking maneuver status is derived from the maneuver info message rather
 * than stored separately. Because it is a data class, a changed snapshot comes from copy. Each
 * copy runs the constructor again, so the derived status always matches the maneuver message it
 * holds.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.data

import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PrTPAParkingSpaceInfoPPE
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.InternalTimeout
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PHighPrioMessagePPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PNormalPrioManeuverInfoMessagePPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PNormalPrioTrajectoryInfoPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PNormalPrioTrajectoryMetadataPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PNormalPrioVehicleInfoMessagePPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.FunctionResponseStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.toParkingManeuverStatus

/**
 * Three message fields default to new instances, so they are never null. The trajectory messages,
 * timeout and response status stay null until given. parkingSpaceInfoMessage defaults to an empty
 * set of any element type.
 */
data class PPECarData(
    val highPrioMessage: C2PHighPrioMessagePPE = C2PHighPrioMessagePPE(),
    val normalPrioManeuverInfoMessage: C2PNormalPrioManeuverInfoMessagePPE = C2PNormalPrioManeuverInfoMessagePPE(),
    val normalPrioVehicleInfoMessage: C2PNormalPrioVehicleInfoMessagePPE = C2PNormalPrioVehicleInfoMessagePPE(),
    val normalPrioTrajectoryMetadataMessage: C2PNormalPrioTrajectoryMetadataPPE? = null,
    val normalPrioTrajectoryInfoMessage: C2PNormalPrioTrajectoryInfoPPE? = null,
    val parkingSpaceInfoMessage: Set<C2PrTPAParkingSpaceInfoPPE> = setOf(),
    val internalTimeout: InternalTimeout? = null,
    val functionResponseStatus: FunctionResponseStatusPPE? = null,
) {
    /**
     * Declared in the body, so it is computed once at construction and kept out of equals,
     * hashCode, toString and the copy parameters. Any copy with a new maneuver info message gets a
     * freshly derived status.
     */
    val parkingManeuverStatus: ParkingManeuverStatus = normalPrioManeuverInfoMessage.parkingManeuverDirectionSideStatus.toParkingManeuverStatus()
}
