/*
 * Holds one immutable snapshot of the car-to-phone messages last known for an MLB vehicle, along
 * with a version value and an optional timeout. Every property has a default, so an empty snapshot
 * can be built with no arguments and later ones made by copy().
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.data

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.InternalTimeout
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.PiloPaVersion
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.C2PHighPrioMessageExtendedMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.C2PNormalPrioManeuverInfoMessageMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.C2PNormalPrioTrajectoryInfoMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.C2PVehicleDataResponseMessageMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.ParkingManeuverStatusMLB

data class MLBCarData (
    val highPrioMessage: C2PHighPrioMessageExtendedMLB = C2PHighPrioMessageExtendedMLB(),
    val vehicleDataResponseMessage: C2PVehicleDataResponseMessageMLB = C2PVehicleDataResponseMessageMLB(),
    val normalPrioManeuverInfoMessage: C2PNormalPrioManeuverInfoMessageMLB = C2PNormalPrioManeuverInfoMessageMLB(),
    val trajectoryInfoMessage: C2PNormalPrioTrajectoryInfoMLB = C2PNormalPrioTrajectoryInfoMLB(),
    val piloPaVersion: PiloPaVersion = PiloPaVersion.NotSet,
    val internalTimeout: InternalTimeout? = null,
) {
    // Captured once at construction; not part of equals/hashCode/toString
    val parkingManeuverStatus: ParkingManeuverStatusMLB = normalPrioManeuverInfoMessage.parkingManeuverStatus
}
