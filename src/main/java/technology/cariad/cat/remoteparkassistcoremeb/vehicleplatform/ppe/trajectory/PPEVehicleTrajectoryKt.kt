/*
 * Adapts a PPE trajectory info message, plus optional metadata, into a PPEVehicleTrajectory.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.trajectory

import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PNormalPrioTrajectoryInfoPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PNormalPrioTrajectoryMetadataPPE

/**
 * Hands the result from PPEVehicleTrajectory.create back unchanged, and that result may be null.
 */
fun C2PNormalPrioTrajectoryInfoPPE.toPPEVehicleTrajectory(
    normalPrioTrajectoryMetadataMessage: C2PNormalPrioTrajectoryMetadataPPE?
): PPEVehicleTrajectory? = PPEVehicleTrajectory.fromMessages(this, normalPrioTrajectoryMetadataMessage)
