/*
 * Reads vehicle signals out of a MessageReceivedInput whose data payload may be a PPECarData. Each
 * accessor casts the payload safely and then falls back in one of two ways. The three message
 * accessors return a default-constructed message when the payload or message is absent, while the
 * timeout, trajectory and response-status accessors return null. The derived checks
 * functionStatus, stoppingReasonStatus and hasBadConnection all read through highPrioMessage, so
 * they never see null. enabledScenarios pairs the maneuver-info direction/side status with its
 * availability flags to build the set of parking scenarios offered, and that set always includes
 * INIT.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.InternalTimeout
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.TPAManeuver
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ScenarioSelectionOption
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageReceivedInput
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PHighPrioMessagePPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PNormalPrioManeuverInfoMessagePPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PNormalPrioTrajectoryInfoPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PNormalPrioTrajectoryMetadataPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PNormalPrioVehicleInfoMessagePPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.FunctionResponseStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.FunctionStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.ParkingReversibleAvailabilityPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.StoppingReasonStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.data.PPECarData

/**
 * Maps each TPA parking space info to a TPAManeuver carrying its name, slot id and
 * current-selection flag. Equal maneuvers collapse into one entry in the set. A payload that is
 * not PPECarData, or a null list, yields an empty set.
 */
fun MessageReceivedInput.availableTPAManeuvers(): Set<TPAManeuver> {
    return (data as? PPECarData)?.parkingSpaceInfoMessage?.map { spaceIs ->
        TPAManeuver(
            spaceIs.name,
            spaceIs.parkingSlotId,
            spaceIs.isCurrentSelectedParkingSlot
        )
    }?.toSet().orEmpty()
}

/**
 * With no PPE payload, this is the function status of a default high-prio message rather than
 * null.
 */
fun MessageReceivedInput.functionStatus(): FunctionStatusPPE {
    return highPrioMessage().functionStatus
}

/**
 * Delegates to the overload that takes a high-prio message, so a missing payload is judged on a
 * default C2PHighPrioMessagePPE.
 */
fun MessageReceivedInput.hasBadConnection(): Boolean =
    highPrioMessage().hasBadConnection()

/**
 * Null when the payload is not PPECarData or carries no timeout.
 */
fun MessageReceivedInput.internalTimeout(): InternalTimeout? {
    return (data as? PPECarData)?.internalTimeout
}

/**
 * True only for REVERSIBLE. When no maneuver info message is present, the default message's
 * availability is compared instead.
 */
fun MessageReceivedInput.isParkingReversible(): Boolean =
    normalPrioManeuverInfoMessage().parkingReversibleAvailability == ParkingReversibleAvailabilityPPE.REVERSIBLE

/**
 * Like functionStatus, this falls back to the default high-prio message's value when no PPE
 * payload is present.
 */
fun MessageReceivedInput.stoppingReasonStatus(): StoppingReasonStatusPPE {
    return highPrioMessage().stoppingReasonStatus
}

/**
 * Falls back to a default-constructed message, so callers never handle null.
 */
fun MessageReceivedInput.normalPrioVehicleInfoMessage(): C2PNormalPrioVehicleInfoMessagePPE {
    return ((data as? PPECarData)?.normalPrioVehicleInfoMessage)
        ?: C2PNormalPrioVehicleInfoMessagePPE()
}

/**
 * Unlike the vehicle and maneuver info accessors, trajectory info and metadata stay nullable, so
 * callers must handle their absence.
 */
fun MessageReceivedInput.normalPrioTrajectoryInfoMessage(): C2PNormalPrioTrajectoryInfoPPE? {
    return ((data as? PPECarData)?.normalPrioTrajectoryInfoMessage)
}

fun MessageReceivedInput.normalPrioTrajectoryMetadataMessage(): C2PNormalPrioTrajectoryMetadataPPE? {
    return ((data as? PPECarData)?.normalPrioTrajectoryMetadataMessage)
}

/**
 * Only a STOPPED response status counts as disconnected. A null status, from a missing payload or
 * an unset field, gives false.
 */
fun MessageReceivedInput.carDisconnected(): Boolean {
    return functionResponseStatus() == FunctionResponseStatusPPE.STOPPED
}

fun MessageReceivedInput.functionResponseStatus(): FunctionResponseStatusPPE? {
    return ((data as? PPECarData)?.functionResponseStatus)
}

/**
 * Both enabledScenarios and isParkingReversible read through this fallback, so a missing message
 * behaves as an all-default one.
 */
fun MessageReceivedInput.normalPrioManeuverInfoMessage(): C2PNormalPrioManeuverInfoMessagePPE {
    return ((data as? PPECarData)?.normalPrioManeuverInfoMessage)
        ?: C2PNormalPrioManeuverInfoMessagePPE()
}

/**
 * Shared source for the functionStatus, stoppingReasonStatus and hasBadConnection checks. A
 * default message stands in when the payload is missing.
 */
fun MessageReceivedInput.highPrioMessage(): C2PHighPrioMessagePPE {
    return ((data as? PPECarData)?.highPrioMessage)
        ?: C2PHighPrioMessagePPE()
}

/**
 * Seeding the set with INIT means the result is never empty, even when no maneuver is available.
 */
fun MessageReceivedInput.enabledScenarios(): Set<ScenarioSelectionOption> {
    val enabledOptions = mutableSetOf(ScenarioSelectionOption.INIT)

    // The converted direction/side status decides whether the parking-in or the parking-out
    // availability flags are consulted.
    val parkingManeuverStatus =
        normalPrioManeuverInfoMessage().parkingManeuverDirectionSideStatus.toParkingManeuverStatus()

    with(normalPrioManeuverInfoMessage()) {
        val parkingManeuvers = parkingManeuverDirectionSideAvailability
        val parkingManeuverTypes = parkingManeuverTypeAvailability

        // Each scenario needs both its direction flag and its maneuver-type flag. For example, if
        // isLeftParallelParkingInAvailable is true but isParallelManeuverAvailable is false,
        // LEFT_PARALLEL is not added.
        when (parkingManeuverStatus) {
            ParkingManeuverStatus.PARKING_IN, ParkingManeuverStatus.TRAINED_PARKING_IN -> {
                // TPA pairs the trained flag with the TPA type. Straight and angled
                // forward/backward options pair with the perpendicular type, and the two parallel
                // options pair with the parallel type.
                if (parkingManeuvers.isTrainedParkingInAvailable && parkingManeuverTypes.isTPAManeuverAvailable) {
                    enabledOptions.add(ScenarioSelectionOption.TPA)
                }
                if (parkingManeuvers.isStraightForwardParkingInAvailable && parkingManeuverTypes.isPerpendicularManeuverAvailable) {
                    enabledOptions.add(ScenarioSelectionOption.FORWARDS)
                }
                if (parkingManeuvers.isStraightBackwardParkingInAvailable && parkingManeuverTypes.isPerpendicularManeuverAvailable) {
                    enabledOptions.add(ScenarioSelectionOption.BACKWARDS)
                }
                if (parkingManeuvers.isLeftParallelParkingInAvailable && parkingManeuverTypes.isParallelManeuverAvailable) {
                    enabledOptions.add(ScenarioSelectionOption.LEFT_PARALLEL)
                }
                if (parkingManeuvers.isRightParallelParkingInAvailable && parkingManeuverTypes.isParallelManeuverAvailable) {
                    enabledOptions.add(ScenarioSelectionOption.RIGHT_PARALLEL)
                }
                if (parkingManeuvers.isLeftForwardParkingInAvailable && parkingManeuverTypes.isPerpendicularManeuverAvailable) {
                    enabledOptions.add(ScenarioSelectionOption.FORWARDS_LEFT_PERPENDICULAR)
                }
                if (parkingManeuvers.isRightForwardParkingInAvailable && parkingManeuverTypes.isPerpendicularManeuverAvailable) {
                    enabledOptions.add(ScenarioSelectionOption.FORWARDS_RIGHT_PERPENDICULAR)
                }
                if (parkingManeuvers.isLeftBackwardParkingInAvailable && parkingManeuverTypes.isPerpendicularManeuverAvailable) {
                    enabledOptions.add(ScenarioSelectionOption.BACKWARDS_LEFT_PERPENDICULAR)
                }
                if (parkingManeuvers.isRightBackwardParkingInAvailable && parkingManeuverTypes.isPerpendicularManeuverAvailable) {
                    enabledOptions.add(ScenarioSelectionOption.BACKWARDS_RIGHT_PERPENDICULAR)
                }
            }
            // Uses the same type pairing as parking in, but checks the parking-out direction
            // flags.
            ParkingManeuverStatus.PARKING_OUT, ParkingManeuverStatus.TRAINED_PARKING_OUT -> {
                if (parkingManeuvers.isTrainedParkingOutAvailable && parkingManeuverTypes.isTPAManeuverAvailable) {
                    enabledOptions.add(ScenarioSelectionOption.TPA)
                }
                if (parkingManeuvers.isStraightForwardParkingOutAvailable && parkingManeuverTypes.isPerpendicularManeuverAvailable) {
                    enabledOptions.add(ScenarioSelectionOption.FORWARDS)
                }
                if (parkingManeuvers.isStraightBackwardParkingOutAvailable && parkingManeuverTypes.isPerpendicularManeuverAvailable) {
                    enabledOptions.add(ScenarioSelectionOption.BACKWARDS)
                }
                if (parkingManeuvers.isLeftParallelParkingOutAvailable && parkingManeuverTypes.isParallelManeuverAvailable) {
                    enabledOptions.add(ScenarioSelectionOption.LEFT_PARALLEL)
                }
                if (parkingManeuvers.isRightParallelParkingOutAvailable && parkingManeuverTypes.isParallelManeuverAvailable) {
                    enabledOptions.add(ScenarioSelectionOption.RIGHT_PARALLEL)
                }
                if (parkingManeuvers.isLeftForwardParkingOutAvailable && parkingManeuverTypes.isPerpendicularManeuverAvailable) {
                    enabledOptions.add(ScenarioSelectionOption.FORWARDS_LEFT_PERPENDICULAR)
                }
                if (parkingManeuvers.isRightForwardParkingOutAvailable && parkingManeuverTypes.isPerpendicularManeuverAvailable) {
                    enabledOptions.add(ScenarioSelectionOption.FORWARDS_RIGHT_PERPENDICULAR)
                }
                if (parkingManeuvers.isLeftBackwardParkingOutAvailable && parkingManeuverTypes.isPerpendicularManeuverAvailable) {
                    enabledOptions.add(ScenarioSelectionOption.BACKWARDS_LEFT_PERPENDICULAR)
                }
                if (parkingManeuvers.isRightBackwardParkingOutAvailable && parkingManeuverTypes.isPerpendicularManeuverAvailable) {
                    enabledOptions.add(ScenarioSelectionOption.BACKWARDS_RIGHT_PERPENDICULAR)
                }
            }
            else -> { /* Do nothing */ }
        }
    }

    // For any status other than parking in or parking out, the result is just INIT.
    return enabledOptions
}
