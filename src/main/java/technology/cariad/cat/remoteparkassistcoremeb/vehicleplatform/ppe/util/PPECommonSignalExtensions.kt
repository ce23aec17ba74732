/*
 * Translates PPE message enums into the core signal types, and builds one PPE maneuver value back
 * from core types. The combined ParkingManeuverDirectionSideStatusPPE value is split three ways,
 * into maneuver kind, side and direction. toScenarioSelectionOption reads side, direction and
 * maneuver type from the same received message and passes them to ScenarioSelectionOption.from.
 * fromParkingSideStatusAndDirectionStatusAndParkingType works in the other direction, but it only
 * ever yields a parking-out, trained-out or INIT value. The remaining functions are predicates and
 * a flag-to-list conversion over single values. Every function is pure and keeps no state, so the
 * order of calls does not matter.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util

import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ObstacleInArea
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ObstacleStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingDirectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingScenarioStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingSideStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ScenarioSelectionOption
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.StoppingReason
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.TrajectoryDirectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageReceivedInput
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PHighPrioMessagePPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.FunctionStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.KeyStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.ObstacleAreaPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.ObstacleDetectedStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.ParkingManeuverDirectionSideStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.ParkingManeuverTypePPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.StoppingReasonStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.TrajectoryDirectionPPE

/**
 * Maps each maneuver type onto the scenario constant of the same name. The when has no else
 * branch, so adding a constant to ParkingManeuverTypePPE stops compilation until that constant is
 * mapped here.
 */
internal fun ParkingManeuverTypePPE.toParkingScenarioStatus(): ParkingScenarioStatus {
    return when (this) {
        ParkingManeuverTypePPE.INIT ->
            ParkingScenarioStatus.INIT
        ParkingManeuverTypePPE.PARALLEL ->
            ParkingScenarioStatus.PARALLEL
        ParkingManeuverTypePPE.PERPENDICULAR ->
            ParkingScenarioStatus.PERPENDICULAR
        ParkingManeuverTypePPE.GARAGE ->
            ParkingScenarioStatus.GARAGE
        ParkingManeuverTypePPE.BASIC ->
            ParkingScenarioStatus.BASIC
        ParkingManeuverTypePPE.CUSTOM_DRIVE ->
            ParkingScenarioStatus.CUSTOM_DRIVE
        ParkingManeuverTypePPE.TPA ->
            ParkingScenarioStatus.TPA
        ParkingManeuverTypePPE.AAA ->
            ParkingScenarioStatus.AAA
    }
}


/**
 * Keeps only whether the maneuver parks in, parks out or is trained, and discards side and
 * direction; toParkingSideStatus and toParkingDirectionStatus recover those from the same value.
 * For example, RIGHT_BACKWARD_PARKING_IN gives PARKING_IN here, RIGHT from the side mapping and
 * BACKWARD from the direction mapping.
 */
internal fun ParkingManeuverDirectionSideStatusPPE.toParkingManeuverStatus(): ParkingManeuverStatus {
    return when (this) {
        ParkingManeuverDirectionSideStatusPPE.INIT ->
            ParkingManeuverStatus.INIT
        ParkingManeuverDirectionSideStatusPPE.TRAINED_PARKING_IN ->
            ParkingManeuverStatus.TRAINED_PARKING_IN
        ParkingManeuverDirectionSideStatusPPE.TRAINED_PARKING_OUT ->
            ParkingManeuverStatus.TRAINED_PARKING_OUT

        // All eight side and direction variants of parking out collapse to one value, so the side
        // and direction cannot be read back from the result.
        ParkingManeuverDirectionSideStatusPPE.LEFT_FORWARD_PARKING_OUT,
        ParkingManeuverDirectionSideStatusPPE.LEFT_BACKWARD_PARKING_OUT,
        ParkingManeuverDirectionSideStatusPPE.LEFT_PARALLEL_PARKING_OUT,
        ParkingManeuverDirectionSideStatusPPE.STRAIGHT_FORWARD_PARKING_OUT,
        ParkingManeuverDirectionSideStatusPPE.STRAIGHT_BACKWARD_PARKING_OUT,
        ParkingManeuverDirectionSideStatusPPE.RIGHT_FORWARD_PARKING_OUT,
        ParkingManeuverDirectionSideStatusPPE.RIGHT_BACKWARD_PARKING_OUT,
        ParkingManeuverDirectionSideStatusPPE.RIGHT_PARALLEL_PARKING_OUT ->
            ParkingManeuverStatus.PARKING_OUT

        ParkingManeuverDirectionSideStatusPPE.LEFT_FORWARD_PARKING_IN,
        ParkingManeuverDirectionSideStatusPPE.LEFT_BACKWARD_PARKING_IN,
        ParkingManeuverDirectionSideStatusPPE.LEFT_PARALLEL_PARKING_IN,
        ParkingManeuverDirectionSideStatusPPE.STRAIGHT_FORWARD_PARKING_IN,
        ParkingManeuverDirectionSideStatusPPE.STRAIGHT_BACKWARD_PARKING_IN,
        ParkingManeuverDirectionSideStatusPPE.RIGHT_FORWARD_PARKING_IN,
        ParkingManeuverDirectionSideStatusPPE.RIGHT_BACKWARD_PARKING_IN,
        ParkingManeuverDirectionSideStatusPPE.RIGHT_PARALLEL_PARKING_IN ->
            ParkingManeuverStatus.PARKING_IN
    }
}

/**
 * Extracts the side from the combined value. Parallel variants land on their side just like
 * forward and backward ones, so LEFT_PARALLEL_PARKING_OUT gives LEFT.
 */
internal fun ParkingManeuverDirectionSideStatusPPE.toParkingSideStatus(): ParkingSideStatus {
    return when (this) {
        // Trained and INIT values carry no side and give INIT, which matches what
        // toParkingDirectionStatus returns for the same three inputs.
        ParkingManeuverDirectionSideStatusPPE.INIT,
        ParkingManeuverDirectionSideStatusPPE.TRAINED_PARKING_IN,
        ParkingManeuverDirectionSideStatusPPE.TRAINED_PARKING_OUT ->
            ParkingSideStatus.INIT

        ParkingManeuverDirectionSideStatusPPE.LEFT_FORWARD_PARKING_OUT,
        ParkingManeuverDirectionSideStatusPPE.LEFT_BACKWARD_PARKING_OUT,
        ParkingManeuverDirectionSideStatusPPE.LEFT_PARALLEL_PARKING_OUT,
        ParkingManeuverDirectionSideStatusPPE.LEFT_FORWARD_PARKING_IN,
        ParkingManeuverDirectionSideStatusPPE.LEFT_BACKWARD_PARKING_IN,
        ParkingManeuverDirectionSideStatusPPE.LEFT_PARALLEL_PARKING_IN ->
            ParkingSideStatus.LEFT

        // There is no straight parallel variant, so only forward and backward values reach
        // STRAIGHT.
        ParkingManeuverDirectionSideStatusPPE.STRAIGHT_FORWARD_PARKING_OUT,
        ParkingManeuverDirectionSideStatusPPE.STRAIGHT_BACKWARD_PARKING_OUT,
        ParkingManeuverDirectionSideStatusPPE.STRAIGHT_FORWARD_PARKING_IN,
        ParkingManeuverDirectionSideStatusPPE.STRAIGHT_BACKWARD_PARKING_IN ->
            ParkingSideStatus.STRAIGHT

        ParkingManeuverDirectionSideStatusPPE.RIGHT_FORWARD_PARKING_OUT,
        ParkingManeuverDirectionSideStatusPPE.RIGHT_BACKWARD_PARKING_OUT,
        ParkingManeuverDirectionSideStatusPPE.RIGHT_PARALLEL_PARKING_OUT,
        ParkingManeuverDirectionSideStatusPPE.RIGHT_FORWARD_PARKING_IN,
        ParkingManeuverDirectionSideStatusPPE.RIGHT_BACKWARD_PARKING_IN,
        ParkingManeuverDirectionSideStatusPPE.RIGHT_PARALLEL_PARKING_IN ->
            ParkingSideStatus.RIGHT
    }
}

/**
 * Extracts the direction. Parallel variants count as FORWARD, so LEFT_PARALLEL_PARKING_IN and
 * LEFT_FORWARD_PARKING_IN both give FORWARD and the parallel information is lost.
 * fromParkingSideStatusAndDirectionStatusAndParkingType can rebuild it only when the maneuver type
 * is PARALLEL.
 */
internal fun ParkingManeuverDirectionSideStatusPPE.toParkingDirectionStatus(): ParkingDirectionStatus {
    return when (this) {
        ParkingManeuverDirectionSideStatusPPE.INIT,
        ParkingManeuverDirectionSideStatusPPE.TRAINED_PARKING_IN,
        ParkingManeuverDirectionSideStatusPPE.TRAINED_PARKING_OUT ->
            ParkingDirectionStatus.INIT

        // Each parallel constant is listed here next to the forward ones, so moving a parallel
        // value to BACKWARD would change what the reverse builder produces for it.
        ParkingManeuverDirectionSideStatusPPE.LEFT_FORWARD_PARKING_OUT,
        ParkingManeuverDirectionSideStatusPPE.LEFT_PARALLEL_PARKING_OUT,
        ParkingManeuverDirectionSideStatusPPE.LEFT_FORWARD_PARKING_IN,
        ParkingManeuverDirectionSideStatusPPE.LEFT_PARALLEL_PARKING_IN,
        ParkingManeuverDirectionSideStatusPPE.STRAIGHT_FORWARD_PARKING_OUT,
        ParkingManeuverDirectionSideStatusPPE.STRAIGHT_FORWARD_PARKING_IN,
        ParkingManeuverDirectionSideStatusPPE.RIGHT_FORWARD_PARKING_OUT,
        ParkingManeuverDirectionSideStatusPPE.RIGHT_PARALLEL_PARKING_OUT,
        ParkingManeuverDirectionSideStatusPPE.RIGHT_FORWARD_PARKING_IN,
        ParkingManeuverDirectionSideStatusPPE.RIGHT_PARALLEL_PARKING_IN ->
            ParkingDirectionStatus.FORWARD

        ParkingManeuverDirectionSideStatusPPE.LEFT_BACKWARD_PARKING_OUT,
        ParkingManeuverDirectionSideStatusPPE.LEFT_BACKWARD_PARKING_IN,
        ParkingManeuverDirectionSideStatusPPE.STRAIGHT_BACKWARD_PARKING_OUT,
        ParkingManeuverDirectionSideStatusPPE.STRAIGHT_BACKWARD_PARKING_IN,
        ParkingManeuverDirectionSideStatusPPE.RIGHT_BACKWARD_PARKING_OUT,
        ParkingManeuverDirectionSideStatusPPE.RIGHT_BACKWARD_PARKING_IN ->
            ParkingDirectionStatus.BACKWARD
    }
}

/**
 * Maps the trajectory direction one-to-one. The when is exhaustive, so a new PPE constant must be
 * handled here before the code compiles.
 */
internal fun TrajectoryDirectionPPE.toTrajectoryDirectionStatus(): TrajectoryDirectionStatus {
    return when (this) {
        TrajectoryDirectionPPE.FORWARD -> TrajectoryDirectionStatus.FORWARD
        TrajectoryDirectionPPE.BACKWARD -> TrajectoryDirectionStatus.BACKWARD
        TrajectoryDirectionPPE.STILLSTAND -> TrajectoryDirectionStatus.STANDSTILL
        TrajectoryDirectionPPE.PARKING -> TrajectoryDirectionStatus.PARKING
    }
}

// Builds the parking-out status from side and direction; trained parking always maps to TRAINED_PARKING_OUT.
internal fun fromParkingSideStatusAndDirectionStatusAndParkingType(
    parkingSideStatus: ParkingSideStatus,
    parkingDirectionStatus: ParkingDirectionStatus,
    parkingManeuverType: ParkingManeuverTypePPE
): ParkingManeuverDirectionSideStatusPPE {
    // A TPA maneuver type decides the result before side and direction are looked at. Any side and
    // direction, including INIT with INIT, therefore give the trained value.
    return if (parkingManeuverType == ParkingManeuverTypePPE.TPA) {
        ParkingManeuverDirectionSideStatusPPE.TRAINED_PARKING_OUT
    } else {
        // Pair is a data class, so each branch matches by value equality. Pairs that are not
        // listed fall through to INIT, for example STRAIGHT with INIT, or an INIT side with any
        // direction.
        when (Pair(parkingSideStatus, parkingDirectionStatus)) {
            // Forward on a side becomes the parallel variant only when the maneuver type is
            // PARALLEL. LEFT, FORWARD and PERPENDICULAR give LEFT_FORWARD_PARKING_OUT, while LEFT,
            // FORWARD and PARALLEL give LEFT_PARALLEL_PARKING_OUT. Straight has no parallel
            // variant, so that branch ignores the type.
            Pair(ParkingSideStatus.LEFT, ParkingDirectionStatus.FORWARD) ->
                if (parkingManeuverType == ParkingManeuverTypePPE.PARALLEL) {
                    ParkingManeuverDirectionSideStatusPPE.LEFT_PARALLEL_PARKING_OUT
                } else {
                    ParkingManeuverDirectionSideStatusPPE.LEFT_FORWARD_PARKING_OUT
                }
            Pair(ParkingSideStatus.STRAIGHT, ParkingDirectionStatus.FORWARD) ->
                ParkingManeuverDirectionSideStatusPPE.STRAIGHT_FORWARD_PARKING_OUT
            Pair(ParkingSideStatus.RIGHT, ParkingDirectionStatus.FORWARD) ->
                if (parkingManeuverType == ParkingManeuverTypePPE.PARALLEL) {
                    ParkingManeuverDirectionSideStatusPPE.RIGHT_PARALLEL_PARKING_OUT
                } else {
                    ParkingManeuverDirectionSideStatusPPE.RIGHT_FORWARD_PARKING_OUT
                }
            Pair(ParkingSideStatus.LEFT, ParkingDirectionStatus.BACKWARD) ->
                ParkingManeuverDirectionSideStatusPPE.LEFT_BACKWARD_PARKING_OUT
            Pair(ParkingSideStatus.STRAIGHT, ParkingDirectionStatus.BACKWARD) ->
                ParkingManeuverDirectionSideStatusPPE.STRAIGHT_BACKWARD_PARKING_OUT
            Pair(ParkingSideStatus.RIGHT, ParkingDirectionStatus.BACKWARD) ->
                ParkingManeuverDirectionSideStatusPPE.RIGHT_BACKWARD_PARKING_OUT
            // An INIT direction with a left or right side gives the parallel parking-out value
            // whatever the maneuver type is, so LEFT, INIT and GARAGE give
            // LEFT_PARALLEL_PARKING_OUT.
            Pair(ParkingSideStatus.LEFT, ParkingDirectionStatus.INIT) ->
                ParkingManeuverDirectionSideStatusPPE.LEFT_PARALLEL_PARKING_OUT
            Pair(ParkingSideStatus.RIGHT, ParkingDirectionStatus.INIT) ->
                ParkingManeuverDirectionSideStatusPPE.RIGHT_PARALLEL_PARKING_OUT
            else -> ParkingManeuverDirectionSideStatusPPE.INIT
        }
    }
}

/**
 * Takes side and direction from the combined direction-side status, and the scenario from the
 * maneuver type, all from normalPrioManeuverInfoMessage of this input. The values reach
 * ScenarioSelectionOption.from in the order direction, side, scenario, which is not the order the
 * locals are computed in. For example, PARALLEL type with RIGHT_PARALLEL_PARKING_IN passes
 * FORWARD, RIGHT and PARALLEL.
 */
internal fun MessageReceivedInput.toScenarioSelectionOption(): ScenarioSelectionOption {
    val parkingSideStatus = this.normalPrioManeuverInfoMessage().parkingManeuverDirectionSideStatus.toParkingSideStatus()
    val parkingScenarioStatus = this.normalPrioManeuverInfoMessage().parkingManeuverType.toParkingScenarioStatus()
    return ScenarioSelectionOption.from(
        this.normalPrioManeuverInfoMessage().parkingManeuverDirectionSideStatus.toParkingDirectionStatus(),
        parkingSideStatus,
        parkingScenarioStatus
    )
}

/**
 * NO_REASON is the only case that returns null, so a null result means no stopping reason was
 * reported. Every other PPE reason maps onto the core reason of the same name. The when is
 * exhaustive, so a new PPE constant must be mapped here before the code compiles.
 */
internal fun StoppingReasonStatusPPE.toStoppingReason(): StoppingReason? {
    return when (this) {
        StoppingReasonStatusPPE.NO_REASON -> null
        StoppingReasonStatusPPE.MALFUNCTION -> StoppingReason.MALFUNCTION
        StoppingReasonStatusPPE.FUNCTION_NOT_AVAILABLE -> StoppingReason.FUNCTION_NOT_AVAILABLE
        StoppingReasonStatusPPE.DOORS_AND_FLAPS -> StoppingReason.DOORS_AND_FLAPS
        StoppingReasonStatusPPE.TRAFFIC_DETECTED -> StoppingReason.TRAFFIC_DETECTED
        StoppingReasonStatusPPE.INTERACTION_DETECTED -> StoppingReason.INTERACTION_DETECTED
        StoppingReasonStatusPPE.INTRUSION_VEHICLE_SYSTEM -> StoppingReason.INTRUSION_VEHICLE_SYSTEM
        StoppingReasonStatusPPE.TIMEOUT -> StoppingReason.TIMEOUT
        StoppingReasonStatusPPE.NO_CONTINUATION_OF_THE_JOURNEY -> StoppingReason.NO_CONTINUATION_OF_THE_JOURNEY
        StoppingReasonStatusPPE.CHARGING_PLUG_PLUGGED -> StoppingReason.CHARGING_PLUG_PLUGGED
        StoppingReasonStatusPPE.RECEPTION_OBSTRUCTED -> StoppingReason.RECEPTION_OBSTRUCTED
        StoppingReasonStatusPPE.CHARGE_LEVEL_LOW -> StoppingReason.CHARGE_LEVEL_LOW
        StoppingReasonStatusPPE.COUNTRY_NOT_ALLOWED -> StoppingReason.COUNTRY_NOT_ALLOWED
        StoppingReasonStatusPPE.KEY_SWITCH_OPERATED -> StoppingReason.KEY_SWITCH_OPERATED
        StoppingReasonStatusPPE.ROUTE_NOT_TRAINED -> StoppingReason.ROUTE_NOT_TRAINED
        StoppingReasonStatusPPE.GARAGE_DOOR_OPEN -> StoppingReason.GARAGE_DOOR_OPEN
        StoppingReasonStatusPPE.KEY_INSIDE_INTERIOR -> StoppingReason.KEY_INSIDE_INTERIOR
        StoppingReasonStatusPPE.MULTIPLE_KEYS_DETECTED -> StoppingReason.MULTIPLE_KEYS_DETECTED
        StoppingReasonStatusPPE.OFF_ROAD_ACTIVE -> StoppingReason.OFF_ROAD_ACTIVE
        StoppingReasonStatusPPE.AIR_SUSPENSION_HEIGHT_NIO -> StoppingReason.AIR_SUSPENSION_HEIGHT_NIO
        StoppingReasonStatusPPE.MAX_DISTANCE_REACHED -> StoppingReason.MAX_DISTANCE_REACHED
        StoppingReasonStatusPPE.SHUNTING_AREA_TOO_SMALL -> StoppingReason.SHUNTING_AREA_TOO_SMALL
        StoppingReasonStatusPPE.TERMINATION_BY_GWSM -> StoppingReason.TERMINATION_BY_GWSM
        StoppingReasonStatusPPE.MAX_MOVES_REACHED -> StoppingReason.MAX_MOVES_REACHED
        StoppingReasonStatusPPE.PARKING_SPACE_TOO_SMALL -> StoppingReason.PARKING_SPACE_TOO_SMALL
        StoppingReasonStatusPPE.KEY_OUT_OF_RANGE -> StoppingReason.KEY_OUT_OF_RANGE
        StoppingReasonStatusPPE.OBSTACLE_DETECTED -> StoppingReason.OBSTACLE_DETECTED
        StoppingReasonStatusPPE.TRAILER_DETECTED -> StoppingReason.TRAILER_DETECTED
        StoppingReasonStatusPPE.TERMINATION_ESC_INTERVENTION -> StoppingReason.TERMINATION_ESC_INTERVENTION
        StoppingReasonStatusPPE.PP_ERROR_KEY_AUTHORIZER -> StoppingReason.PP_ERROR_KEY_AUTHORIZER
        StoppingReasonStatusPPE.PP_LOSS_POS_OK -> StoppingReason.PP_LOSS_POS_OK
        StoppingReasonStatusPPE.TERMINATION_TSK_GRADIENT -> StoppingReason.TERMINATION_TSK_GRADIENT
        StoppingReasonStatusPPE.STANDBY_INCREASED_DRIVING_RESISTANCE -> StoppingReason.STANDBY_INCREASED_DRIVING_RESISTANCE
        StoppingReasonStatusPPE.TERMINATION_INCREASED_DRIVING_RESISTANCE -> StoppingReason.TERMINATION_INCREASED_DRIVING_RESISTANCE
        StoppingReasonStatusPPE.KAB_VOKO_VKM_OFF -> StoppingReason.KAB_VOKO_VKM_OFF
        StoppingReasonStatusPPE.KAB_VOKO_VKM_ON -> StoppingReason.KAB_VOKO_VKM_ON
    }
}

/**
 * True only when both conditions hold: the function is aborted with resuming possible, and the
 * stopping reason is RECEPTION_OBSTRUCTED. An abort with TIMEOUT gives false, and so does
 * RECEPTION_OBSTRUCTED with any other function status.
 */
internal fun C2PHighPrioMessagePPE.hasBadConnection(): Boolean =
    this.functionStatus == FunctionStatusPPE.ABORTED_RESUMING_POSSIBLE &&
        this.stoppingReasonStatus == StoppingReasonStatusPPE.RECEPTION_OBSTRUCTED

/**
 * Treats every key status except INIT and KEY_IN_RANGE as an error, and that includes
 * KEY_LEAVING_RANGE. The when is exhaustive, so a new key status must be classified here.
 */
internal fun KeyStatusPPE.isKeyStatusError(): Boolean {
    return when (this) {
        KeyStatusPPE.INIT,
        KeyStatusPPE.KEY_IN_RANGE -> false
        KeyStatusPPE.KEY_LEAVING_RANGE,
        KeyStatusPPE.KEY_OUT_OF_RANGE,
        KeyStatusPPE.KEY_INVALID,
        KeyStatusPPE.KEY_INSIDE_CAR,
        KeyStatusPPE.MULTIPLE_CAR_KEYS_FOUND -> true
    }
}

/**
 * True for TRAINED_PARKING_IN and TRAINED_PARKING_OUT only, and the set is rebuilt on every call.
 * Through toParkingManeuverStatus, these values come only from the two trained PPE values.
 */
internal fun ParkingManeuverStatus.isTrainedParking() =
    setOf(ParkingManeuverStatus.TRAINED_PARKING_IN, ParkingManeuverStatus.TRAINED_PARKING_OUT)
        .contains(this)

/**
 * Checks the flags in area order from 1 to 16 and adds one entry for each flag that is set. The
 * list is therefore ordered by area number, holds no duplicates, and is empty when no flag is set.
 * For example, flags 2 and 9 give AREA_2 then AREA_9, and each call returns a new list.
 */
internal fun ObstacleAreaPPE.toObstacleAreas(): List<ObstacleInArea> {
    val obstacles = mutableListOf<ObstacleInArea>()
    if (objectInArea1) obstacles.add(ObstacleInArea.AREA_1)
    if (objectInArea2) obstacles.add(ObstacleInArea.AREA_2)
    if (objectInArea3) obstacles.add(ObstacleInArea.AREA_3)
    if (objectInArea4) obstacles.add(ObstacleInArea.AREA_4)
    if (objectInArea5) obstacles.add(ObstacleInArea.AREA_5)
    if (objectInArea6) obstacles.add(ObstacleInArea.AREA_6)
    if (objectInArea7) obstacles.add(ObstacleInArea.AREA_7)
    if (objectInArea8) obstacles.add(ObstacleInArea.AREA_8)
    if (objectInArea9) obstacles.add(ObstacleInArea.AREA_9)
    if (objectInArea10) obstacles.add(ObstacleInArea.AREA_10)
    if (objectInArea11) obstacles.add(ObstacleInArea.AREA_11)
    if (objectInArea12) obstacles.add(ObstacleInArea.AREA_12)
    if (objectInArea13) obstacles.add(ObstacleInArea.AREA_13)
    if (objectInArea14) obstacles.add(ObstacleInArea.AREA_14)
    if (objectInArea15) obstacles.add(ObstacleInArea.AREA_15)
    if (objectInArea16) obstacles.add(ObstacleInArea.AREA_16)
    return obstacles
}

/**
 * Reduces the detection status to two outcomes. NOT_DETECTED gives NOT_PROVIDED, and every other
 * PPE value gives IN_FRONT_OF_THE_CAR_AND_BEHIND, whatever that value is.
 */
internal fun ObstacleDetectedStatusPPE.toObstacleStatus(): ObstacleStatus {
    return if (this == ObstacleDetectedStatusPPE.NOT_DETECTED) {
        ObstacleStatus.NOT_PROVIDED
    } else {
        ObstacleStatus.IN_FRONT_OF_THE_CAR_AND_BEHIND
    }
}
