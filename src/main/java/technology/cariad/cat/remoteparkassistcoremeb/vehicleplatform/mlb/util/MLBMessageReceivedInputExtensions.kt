/*
 * Pulls the individual MLB messages out of a received input's data. Each accessor safe-casts data
 * to MLBCarData. If the cast fails or the field is null, it falls back to a default-constructed
 * message, or to NotSet or null. Callers therefore never handle nullability, but they cannot tell
 * a missing message from a default one.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.InternalTimeout
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.PiloPaVersion
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageReceivedInput
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.C2PHighPrioMessageExtendedMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.C2PNormalPrioManeuverInfoMessageMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.C2PNormalPrioTrajectoryInfoMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.C2PVehicleDataResponseMessageMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.FunctionStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.ParkingReversibleStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.StoppingReasonStatusExtendedMLB
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.data.MLBCarData

/**
 * Goes through getHighPrioMessage, so when no MLB data is present this is the default message's
 * function status.
 */
fun MessageReceivedInput.getFunctionStatus(): FunctionStatusMLB = getHighPrioMessage().functionStatus

internal fun MessageReceivedInput.getHighPrioMessage(): C2PHighPrioMessageExtendedMLB =
    (data as? MLBCarData)?.highPrioMessage ?: C2PHighPrioMessageExtendedMLB()

/**
 * This is the only accessor without a fallback. Null means either that data is not MLB car data or
 * that no timeout is set.
 */
internal fun MessageReceivedInput.getInternalTimeout(): InternalTimeout? =
    (data as? MLBCarData)?.internalTimeout

internal fun MessageReceivedInput.getNormalPrioManeuverInfoMessage(): C2PNormalPrioManeuverInfoMessageMLB =
    (data as? MLBCarData)?.normalPrioManeuverInfoMessage
        ?: C2PNormalPrioManeuverInfoMessageMLB()

/**
 * NotSet covers both a non-MLB input and an unset version.
 */
internal fun MessageReceivedInput.getPiloPaVersion(): PiloPaVersion =
    (data as? MLBCarData)?.piloPaVersion ?: PiloPaVersion.NotSet

/**
 * Like getFunctionStatus, this falls back to the default high-priority message's value when no MLB
 * data is present.
 */
fun MessageReceivedInput.getStoppingReasonStatus(): StoppingReasonStatusExtendedMLB =
    getHighPrioMessage().stoppingReasonStatusExtended

fun MessageReceivedInput.getTrajectoryInfoMessage(): C2PNormalPrioTrajectoryInfoMLB =
    (data as? MLBCarData)?.trajectoryInfoMessage
        ?: C2PNormalPrioTrajectoryInfoMLB()

fun MessageReceivedInput.getVehicleDataResponseMessage(): C2PVehicleDataResponseMessageMLB =
    (data as? MLBCarData)?.vehicleDataResponseMessage
        ?: C2PVehicleDataResponseMessageMLB()

/**
 * Any status other than REVERSIBLE gives false, including the one on a default message.
 */
fun MessageReceivedInput.isParkingReversible(): Boolean =
    getNormalPrioManeuverInfoMessage().parkingReversibleStatus == ParkingReversibleStatusMLB.REVERSIBLE
