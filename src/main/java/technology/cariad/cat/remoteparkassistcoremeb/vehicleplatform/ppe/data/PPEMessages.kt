/*
 * Holds one immutable snapshot of the PPE message exchange, with the P2C messages that are pending
 * or were last sent and the C2P messages that were last received. Every field starts as a
 * default-constructed message except the parking slot selection, which is null until a value is
 * supplied. Because it is a data class, changes are made with copy, which returns a new snapshot
 * and leaves earlier ones as they were.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.data

import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PHighPrioMessagePPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PNormalPrioManeuverInfoMessagePPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PNormalPrioTrajectoryInfoPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PNormalPrioTrajectoryMetadataPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PrTPAParkingSpaceInfoPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.P2CComfortCmdsMessagePPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.P2CHighPrioMessagePPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.P2CNormalPrioMessagePPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.P2CrTPAParkingSlotSelectionMessagePPE

/**
 * High priority P2C is kept twice, as current and latest sent, so a message being built can differ
 * from the one last sent. Generated equals compares all ten fields.
 */
data class PPEMessages(
    val currentP2CHighPrio: P2CHighPrioMessagePPE = P2CHighPrioMessagePPE(),
    val latestSentP2CHighPrio: P2CHighPrioMessagePPE = P2CHighPrioMessagePPE(),
    val latestSentP2CNormalPrio: P2CNormalPrioMessagePPE = P2CNormalPrioMessagePPE(),
    val latestSentP2CComfortCommands: P2CComfortCmdsMessagePPE = P2CComfortCmdsMessagePPE(),
    val latestSentP2CTPAParkingSlotSelection: P2CrTPAParkingSlotSelectionMessagePPE? = null,
    val latestReceivedC2PHighPrio: C2PHighPrioMessagePPE = C2PHighPrioMessagePPE(),
    val latestReceivedC2PNormalPrioTrajectoryInfo: C2PNormalPrioTrajectoryInfoPPE =
        C2PNormalPrioTrajectoryInfoPPE(),
    val latestReceivedC2PNormalPrioTrajectoryMetadata: C2PNormalPrioTrajectoryMetadataPPE =
        C2PNormalPrioTrajectoryMetadataPPE(),
    val latestReceivedC2PNormalPrioManeuver: C2PNormalPrioManeuverInfoMessagePPE =
        C2PNormalPrioManeuverInfoMessagePPE(),
    val latestReceivedC2PTPAParkingSpaceInfo: C2PrTPAParkingSpaceInfoPPE =
        C2PrTPAParkingSpaceInfoPPE()
)
