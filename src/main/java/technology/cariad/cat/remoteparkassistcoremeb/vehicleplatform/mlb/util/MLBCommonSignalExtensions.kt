/*
 * Converts MLB message enums into the shared core signal types, plus one predicate over key
 * status. Each converter is an exhaustive when over its source enum, so adding a constant to an
 * MLB enum stops compilation until a mapping is chosen for it. Only toScenarioSelectionOption
 * reads a received input. It takes the normal-priority maneuver info and passes three of its
 * fields through the direction, side and scenario converters defined further down. Obstacle
 * conversion is the one mapping that needs a second input, the gear, to decide the result.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util

import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ObstacleStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingDirectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingScenarioStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingSideStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ScenarioSelectionOption
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.StoppingReason
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.TrajectoryDirectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageReceivedInput
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.GearStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.KeyStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.ObstacleStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.ParkingDirectionStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.ParkingScenarioStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.ParkingSideStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.StoppingReasonStatusExtendedMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.TrajectoryDirectionMLB

/**
 * Each of the three calls re-casts data. When data is not MLB car data, each call yields its own
 * default message, so all three values then come from defaults. Arguments are passed positionally
 * as direction, side and scenario, so swapping two of them changes what create receives.
 */
fun MessageReceivedInput.toScenarioSelectionOption(): ScenarioSelectionOption =
    ScenarioSelectionOption.from(
        getNormalPrioManeuverInfoMessage().parkingDirectionStatus.toParkingDirectionStatus(),
        getNormalPrioManeuverInfoMessage().parkingSideStatus.toParkingSideStatus(),
        getNormalPrioManeuverInfoMessage().parkingScenarioStatus.toParkingScenarioStatus()
    )

/**
 * INIT and in-range give false, while leaving range, out of range and invalid give true. Unlike
 * isKeyOutOfRangeOrInvalid, this counts KEY_LEAVING_RANGE as true, so the two predicates give
 * different answers for that one value.
 */
internal fun KeyStatusMLB.isKeyLeavingOrInvalid(): Boolean {
    return when (this) {
        KeyStatusMLB.INIT,
        KeyStatusMLB.KEY_IN_RANGE,
        -> false

        KeyStatusMLB.KEY_LEAVING_RANGE,
        KeyStatusMLB.KEY_OUT_OF_RANGE,
        KeyStatusMLB.KEY_INVALID,
        -> true
    }
}

/**
 * The obstacle value only decides whether there is an obstacle at all. Where it is, is inferred
 * purely from the gear. Example: any detected obstacle with gear R gives BEHIND_THE_CAR, with S or
 * D gives IN_FRONT_OF_THE_CAR, and with any other gear gives IN_FRONT_OF_THE_CAR_AND_BEHIND.
 */
fun ObstacleStatusMLB.toObstacleStatus(gearStatus: GearStatusMLB): ObstacleStatus =
    when (this) {
        // With no obstacle, the gear is ignored and no position is reported.
        ObstacleStatusMLB.NOT_DETECTED -> ObstacleStatus.NOT_PROVIDED
        else -> when(gearStatus) {
            GearStatusMLB.R -> ObstacleStatus.BEHIND_THE_CAR
            GearStatusMLB.S, GearStatusMLB.D -> ObstacleStatus.IN_FRONT_OF_THE_CAR
            else -> ObstacleStatus.IN_FRONT_OF_THE_CAR_AND_BEHIND
        }
    }

/**
 * Each constant maps one-to-one to the core constant of the same name. The return type is inferred
 * from the branches.
 */
internal fun ParkingDirectionStatusMLB.toParkingDirectionStatus() =
    when (this) {
        ParkingDirectionStatusMLB.BACKWARD -> ParkingDirectionStatus.BACKWARD
        ParkingDirectionStatusMLB.FORWARD -> ParkingDirectionStatus.FORWARD
        ParkingDirectionStatusMLB.INIT -> ParkingDirectionStatus.INIT
    }

/**
 * Same-name one-to-one mapping; INIT passes through as a value of its own and is not dropped.
 */
internal fun ParkingScenarioStatusMLB.toParkingScenarioStatus() =
    when (this) {
        ParkingScenarioStatusMLB.BASIC -> ParkingScenarioStatus.BASIC
        ParkingScenarioStatusMLB.CUSTOM_DRIVE -> ParkingScenarioStatus.CUSTOM_DRIVE
        ParkingScenarioStatusMLB.GARAGE -> ParkingScenarioStatus.GARAGE
        ParkingScenarioStatusMLB.INIT -> ParkingScenarioStatus.INIT
        ParkingScenarioStatusMLB.PARALLEL -> ParkingScenarioStatus.PARALLEL
        ParkingScenarioStatusMLB.PERPENDICULAR -> ParkingScenarioStatus.PERPENDICULAR
    }

/**
 * Same-name one-to-one mapping, including STRAIGHT and INIT.
 */
internal fun ParkingSideStatusMLB.toParkingSideStatus() =
    when (this) {
        ParkingSideStatusMLB.INIT -> ParkingSideStatus.INIT
        ParkingSideStatusMLB.LEFT -> ParkingSideStatus.LEFT
        ParkingSideStatusMLB.RIGHT -> ParkingSideStatus.RIGHT
        ParkingSideStatusMLB.STRAIGHT -> ParkingSideStatus.STRAIGHT
    }

/**
 * Nullable result: every constant maps to the StoppingReason of the same name except one. That
 * lets callers test for a real stop with a null check.
 */
internal fun StoppingReasonStatusExtendedMLB.toStoppingReason(): StoppingReason? {
    return when (this) {
        StoppingReasonStatusExtendedMLB.AIR_SUSPENSION_HEIGHT_NIO -> StoppingReason.AIR_SUSPENSION_HEIGHT_NIO
        StoppingReasonStatusExtendedMLB.CHARGE_LEVEL_LOW -> StoppingReason.CHARGE_LEVEL_LOW
        StoppingReasonStatusExtendedMLB.CHARGING_PLUG_PLUGGED -> StoppingReason.CHARGING_PLUG_PLUGGED
        StoppingReasonStatusExtendedMLB.COUNTRY_NOT_ALLOWED -> StoppingReason.COUNTRY_NOT_ALLOWED
        StoppingReasonStatusExtendedMLB.DOORS_AND_FLAPS -> StoppingReason.DOORS_AND_FLAPS
        StoppingReasonStatusExtendedMLB.FUNCTION_NOT_AVAILABLE -> StoppingReason.FUNCTION_NOT_AVAILABLE
        StoppingReasonStatusExtendedMLB.GARAGE_DOOR_OPEN -> StoppingReason.GARAGE_DOOR_OPEN
        StoppingReasonStatusExtendedMLB.INTERACTION_DETECTED -> StoppingReason.INTERACTION_DETECTED
        StoppingReasonStatusExtendedMLB.INTRUSION_VEHICLE_SYSTEM -> StoppingReason.INTRUSION_VEHICLE_SYSTEM
        StoppingReasonStatusExtendedMLB.KAB_VOKO_VKM_OFF -> StoppingReason.KAB_VOKO_VKM_OFF
        StoppingReasonStatusExtendedMLB.KAB_VOKO_VKM_ON -> StoppingReason.KAB_VOKO_VKM_ON
        StoppingReasonStatusExtendedMLB.KEY_INSIDE_INTERIOR -> StoppingReason.KEY_INSIDE_INTERIOR
        StoppingReasonStatusExtendedMLB.KEY_OUT_OF_RANGE -> StoppingReason.KEY_OUT_OF_RANGE
        StoppingReasonStatusExtendedMLB.KEY_SWITCH_OPERATED -> StoppingReason.KEY_SWITCH_OPERATED
        StoppingReasonStatusExtendedMLB.MALFUNCTION -> StoppingReason.MALFUNCTION
        StoppingReasonStatusExtendedMLB.MAX_DISTANCE_REACHED -> StoppingReason.MAX_DISTANCE_REACHED
        StoppingReasonStatusExtendedMLB.MAX_MOVES_REACHED -> StoppingReason.MAX_MOVES_REACHED
        StoppingReasonStatusExtendedMLB.MULTIPLE_KEYS_DETECTED -> StoppingReason.MULTIPLE_KEYS_DETECTED
        StoppingReasonStatusExtendedMLB.NO_CONTINUATION_OF_THE_JOURNEY -> StoppingReason.NO_CONTINUATION_OF_THE_JOURNEY
        // NO_REASON is the only constant without a counterpart. This matches hasStoppingReason,
        // which treats the same constant as no stop.
        StoppingReasonStatusExtendedMLB.NO_REASON -> null
        StoppingReasonStatusExtendedMLB.OBSTACLE_DETECTED -> StoppingReason.OBSTACLE_DETECTED
        StoppingReasonStatusExtendedMLB.OFF_ROAD_ACTIVE -> StoppingReason.OFF_ROAD_ACTIVE
        StoppingReasonStatusExtendedMLB.PARKING_SPACE_TOO_SMALL -> StoppingReason.PARKING_SPACE_TOO_SMALL
        StoppingReasonStatusExtendedMLB.PP_ERROR_KEY_AUTHORIZER -> StoppingReason.PP_ERROR_KEY_AUTHORIZER
        StoppingReasonStatusExtendedMLB.PP_LOSS_POS_OK -> StoppingReason.PP_LOSS_POS_OK
        StoppingReasonStatusExtendedMLB.RECEPTION_OBSTRUCTED -> StoppingReason.RECEPTION_OBSTRUCTED
        StoppingReasonStatusExtendedMLB.ROUTE_NOT_TRAINED -> StoppingReason.ROUTE_NOT_TRAINED
        StoppingReasonStatusExtendedMLB.SHUNTING_AREA_TOO_SMALL -> StoppingReason.SHUNTING_AREA_TOO_SMALL
        StoppingReasonStatusExtendedMLB.STANDBY_INCREASED_DRIVING_RESISTANCE -> StoppingReason.STANDBY_INCREASED_DRIVING_RESISTANCE
        StoppingReasonStatusExtendedMLB.TERMINATION_BY_GWSM -> StoppingReason.TERMINATION_BY_GWSM
        StoppingReasonStatusExtendedMLB.TERMINATION_ESC_INTERVENTION -> StoppingReason.TERMINATION_ESC_INTERVENTION
        StoppingReasonStatusExtendedMLB.TERMINATION_INCREASED_DRIVING_RESISTANCE -> StoppingReason.TERMINATION_INCREASED_DRIVING_RESISTANCE
        StoppingReasonStatusExtendedMLB.TERMINATION_TSK_GRADIENT -> StoppingReason.TERMINATION_TSK_GRADIENT
        StoppingReasonStatusExtendedMLB.TIMEOUT -> StoppingReason.TIMEOUT
        StoppingReasonStatusExtendedMLB.TRAFFIC_DETECTED -> StoppingReason.TRAFFIC_DETECTED
        StoppingReasonStatusExtendedMLB.TRAILER_DETECTED -> StoppingReason.TRAILER_DETECTED
    }
}

/**
 * Covers only two directions and has no INIT case, unlike the parking-direction mapping.
 */
fun TrajectoryDirectionMLB.toTrajectoryDirectionStatus() =
    when (this) {
        TrajectoryDirectionMLB.FORWARD -> TrajectoryDirectionStatus.FORWARD
        TrajectoryDirectionMLB.BACKWARD -> TrajectoryDirectionStatus.BACKWARD
    }
