package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.data

import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.C2PHighPrioMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.C2PNormalPrioManeuverInfoMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.P2CHighPrioMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.P2CNormalPrioMessageMEB

/**
 * This class holds the messages sent to and received from the Car.
 */
internal data class MEBMessages(
    val currentP2CHighPrio: P2CHighPrioMessageMEB = P2CHighPrioMessageMEB(),
    val latestSentP2CHighPrio: P2CHighPrioMessageMEB = P2CHighPrioMessageMEB(),
    val latestSentP2CNormalPrio: P2CNormalPrioMessageMEB = P2CNormalPrioMessageMEB(),
    val latestReceivedC2PHighPrio: C2PHighPrioMessageMEB = C2PHighPrioMessageMEB(),
    val latestReceivedC2PNormalPrioManeuver: C2PNormalPrioManeuverInfoMessageMEB = C2PNormalPrioManeuverInfoMessageMEB()
)
