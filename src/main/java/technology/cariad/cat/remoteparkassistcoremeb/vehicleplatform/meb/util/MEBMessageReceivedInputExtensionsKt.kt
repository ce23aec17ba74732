/*
 * Reads typed MEB messages out of the generic MessageReceivedInput payload. Each accessor casts
 * the input's data to MEBCarData on every call. When the data is something else, the message
 * accessors return a newly built default message instead of null, so callers can read fields
 * without null checks. internalTimeout is the exception and returns null in that case. The
 * function-status and stopping-reason shortcuts go through highPrioMessage, so they inherit the
 * same fallback.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.InternalTimeout
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageReceivedInput
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.C2PHighPrioMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.C2PNormalPrioManeuverInfoMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.C2PNormalPrioVehicleInfoMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.C2PVehicleDataResponseMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.FunctionStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.StoppingReasonStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.data.MEBCarData

fun MessageReceivedInput.functionStatus(): FunctionStatusMEB {
    return this.highPrioMessage().functionStatus
}

fun MessageReceivedInput.highPrioMessage(): C2PHighPrioMessageMEB {
    // A safe cast followed by the elvis fallback means a null payload or a payload of another type
    // both yield a fresh default C2PHighPrioMessageMEB.
    return (this.data as? MEBCarData)?.highPrioMessage ?: C2PHighPrioMessageMEB()
}

/**
 * Unlike the message accessors, this has no default and returns null when the data is not
 * MEBCarData.
 */
fun MessageReceivedInput.internalTimeout(): InternalTimeout? {
    return (this.data as? MEBCarData)?.internalTimeout
}

fun MessageReceivedInput.normalPrioManeuverInfoMessage(): C2PNormalPrioManeuverInfoMessageMEB {
    return (this.data as? MEBCarData)?.normalPrioManeuverInfoMessage
        ?: C2PNormalPrioManeuverInfoMessageMEB()
}

fun MessageReceivedInput.normalPrioVehicleInfoMessage():
        C2PNormalPrioVehicleInfoMessageMEB {
    return (this.data as? MEBCarData)?.normalPrioVehicleInfoMessage
        ?: C2PNormalPrioVehicleInfoMessageMEB()
}

fun MessageReceivedInput.stoppingReasonStatus(): StoppingReasonStatusMEB {
    return this.highPrioMessage().stoppingReasonStatus
}

fun MessageReceivedInput.vehicleDataResponseMessage():
        C2PVehicleDataResponseMessageMEB {
    return (this.data as? MEBCarData)?.vehicleDataResponseMessage
        ?: C2PVehicleDataResponseMessageMEB()
}

/**
 * The flag comes from the maneuver info message, so for non-MEB data it is whatever a
 * default-built message holds.
 */
fun MessageReceivedInput.isParkingReversible(): Boolean {
    return this.normalPrioManeuverInfoMessage().isParkingReversible
}
