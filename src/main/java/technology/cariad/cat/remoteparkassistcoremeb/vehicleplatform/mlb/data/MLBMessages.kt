/*
 * Holds, in one immutable data class, the phone-to-car messages being built or last sent and the
 * car-to-phone messages last received for an MLB vehicle. Every field has a default, so updates
 * are made by copy().
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.data

import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.C2PHighPrioMessageExtendedMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.C2PNormalPrioManeuverInfoMessageMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.C2PNormalPrioTrajectoryInfoMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.P2CHighPrioMessageMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.P2CNormalPrioMessageMLB

data class MLBMessages (
    val currentP2CHighPrio: P2CHighPrioMessageMLB = P2CHighPrioMessageMLB(),
    val latestSentP2CHighPrio: P2CHighPrioMessageMLB = P2CHighPrioMessageMLB(),
    val latestSentP2CNormalPrio: P2CNormalPrioMessageMLB = P2CNormalPrioMessageMLB(),
    val latestReceivedC2PHighPrio: C2PHighPrioMessageExtendedMLB = C2PHighPrioMessageExtendedMLB(),
    val latestReceivedC2PNormalPrioManeuver: C2PNormalPrioManeuverInfoMessageMLB = C2PNormalPrioManeuverInfoMessageMLB(),
    val latestReceivedC2PNormalPrioTrajectory: C2PNormalPrioTrajectoryInfoMLB = C2PNormalPrioTrajectoryInfoMLB(),
)
