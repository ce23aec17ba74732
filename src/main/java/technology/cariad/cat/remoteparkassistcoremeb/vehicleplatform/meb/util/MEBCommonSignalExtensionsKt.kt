/*
 * Converts MEB vehicle message enums into the platform-neutral signal types the core state machine
 * uses, and offers a range check on the key status. Most functions are exhaustive `when` maps with
 * no `else`, so a new constant in an MEB enum stops compilation until it is mapped here. Two
 * conversions need more than their own value. Scenario selection combines three fields of the
 * maneuver info message. Obstacle position needs the current gear to turn a driving-relative
 * direction into front or behind.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util

import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ObstacleStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingDirectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingScenarioStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingSideStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ScenarioSelectionOption
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.StoppingReason
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageReceivedInput
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.GearStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.KeyStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.ObstacleStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.ParkingDirectionActiveStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.ParkingScenarioActiveStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.ParkingSideActiveStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.StoppingReasonStatusMEB

/**
 * Direction, side and scenario are each read from the normal-priority maneuver info message and
 * converted here, then combined by ScenarioSelectionOption.from. The message is looked up again
 * for each field. When the input data is not MEBCarData, every lookup yields a newly built default
 * message, so the result comes from that message's values.
 */
fun MessageReceivedInput.toScenarioSelectionOption(): ScenarioSelectionOption {
    return ScenarioSelectionOption.from(
        this.normalPrioManeuverInfoMessage().parkingDirectionActiveStatus.toParkingDirectionStatus(),
        this.normalPrioManeuverInfoMessage().parkingSideActiveStatus.toParkingSideStatus(),
        this.normalPrioManeuverInfoMessage().parkingScenarioActiveStatus.toParkingScenarioStatus()
    )
}

/**
 * KEY_LEAVING_RANGE already counts as not in range here. isKeyOutOfRangeOrInvalid only counts
 * KEY_OUT_OF_RANGE and KEY_INVALID, so the two checks disagree for a key that is leaving range.
 */
fun KeyStatusMEB.isKeyNotInRange(): Boolean {
    return when (this) {
        KeyStatusMEB.INIT -> false
        KeyStatusMEB.KEY_IN_RANGE -> false
        KeyStatusMEB.KEY_LEAVING_RANGE -> true
        KeyStatusMEB.KEY_OUT_OF_RANGE -> true
        KeyStatusMEB.KEY_INVALID -> true
    }
}

/**
 * The MEB signal gives obstacle direction relative to the direction of travel, so the gear fixes
 * which end of the car is meant. For example, DETECTED_AGAINST_DRIVING_DIRECTION with gear R
 * becomes IN_FRONT_OF_THE_CAR. Any gear other than D or R gives NOT_PROVIDED. NON_DETECTED also
 * gives NOT_PROVIDED, so a caller cannot tell "no obstacle" from "direction unknown".
 */
fun ObstacleStatusMEB.toObstacleStatus(gearStatus: GearStatusMEB): ObstacleStatus {
    return when (this) {
        ObstacleStatusMEB.NON_DETECTED -> ObstacleStatus.NOT_PROVIDED
        ObstacleStatusMEB.DETECTED_IN_DRIVING_DIRECTION -> {
            // Only D and R give a direction of travel; every other gear falls through to
            // NOT_PROVIDED.
            when (gearStatus) {
                GearStatusMEB.D -> ObstacleStatus.IN_FRONT_OF_THE_CAR
                GearStatusMEB.R -> ObstacleStatus.BEHIND_THE_CAR
                else -> ObstacleStatus.NOT_PROVIDED
            }
        }

        ObstacleStatusMEB.DETECTED_AGAINST_DRIVING_DIRECTION -> {
            when (gearStatus) {
                GearStatusMEB.D -> ObstacleStatus.BEHIND_THE_CAR
                GearStatusMEB.R -> ObstacleStatus.IN_FRONT_OF_THE_CAR
                else -> ObstacleStatus.NOT_PROVIDED
            }
        }

        // Both directions map to the same value whatever the gear, so the gear is ignored here.
        ObstacleStatusMEB.DETECTED_IN_BOTH_DIRECTIONS -> ObstacleStatus.IN_FRONT_OF_THE_CAR_AND_BEHIND
    }
}

/**
 * Each constant maps to the core constant of the same name; the same holds for the scenario and
 * side maps below.
 */
fun ParkingDirectionActiveStatusMEB.toParkingDirectionStatus(): ParkingDirectionStatus {
    return when (this) {
        ParkingDirectionActiveStatusMEB.INIT -> ParkingDirectionStatus.INIT
        ParkingDirectionActiveStatusMEB.FORWARD -> ParkingDirectionStatus.FORWARD
        ParkingDirectionActiveStatusMEB.BACKWARD -> ParkingDirectionStatus.BACKWARD
    }
}

fun ParkingScenarioActiveStatusMEB.toParkingScenarioStatus(): ParkingScenarioStatus {
    return when (this) {
        ParkingScenarioActiveStatusMEB.INIT -> ParkingScenarioStatus.INIT
        ParkingScenarioActiveStatusMEB.PARALLEL -> ParkingScenarioStatus.PARALLEL
        ParkingScenarioActiveStatusMEB.PERPENDICULAR -> ParkingScenarioStatus.PERPENDICULAR
        ParkingScenarioActiveStatusMEB.GARAGE -> ParkingScenarioStatus.GARAGE
        ParkingScenarioActiveStatusMEB.BASIC -> ParkingScenarioStatus.BASIC
        ParkingScenarioActiveStatusMEB.CUSTOM_DRIVE -> ParkingScenarioStatus.CUSTOM_DRIVE
        ParkingScenarioActiveStatusMEB.TPA_OR_AAA -> ParkingScenarioStatus.TPA_OR_AAA
    }
}

fun ParkingSideActiveStatusMEB.toParkingSideStatus(): ParkingSideStatus {
    return when (this) {
        ParkingSideActiveStatusMEB.INIT -> ParkingSideStatus.INIT
        ParkingSideActiveStatusMEB.LEFT -> ParkingSideStatus.LEFT
        ParkingSideActiveStatusMEB.RIGHT -> ParkingSideStatus.RIGHT
        ParkingSideActiveStatusMEB.STRAIGHT -> ParkingSideStatus.STRAIGHT
    }
}

/**
 * NO_ERROR becomes null, meaning there is no stopping reason. Every other status maps to the
 * StoppingReason of the same name, in line with hasStoppingReason, which treats every value except
 * NO_ERROR as a reason.
 */
fun StoppingReasonStatusMEB.toStoppingReason(): StoppingReason? {
    return when (this) {
        StoppingReasonStatusMEB.NO_ERROR -> null
        StoppingReasonStatusMEB.MALFUNCTION -> StoppingReason.MALFUNCTION
        StoppingReasonStatusMEB.FUNCTION_NOT_AVAILABLE -> StoppingReason.FUNCTION_NOT_AVAILABLE
        StoppingReasonStatusMEB.DOORS_AND_FLAPS -> StoppingReason.DOORS_AND_FLAPS
        StoppingReasonStatusMEB.TRAFFIC_DETECTED -> StoppingReason.TRAFFIC_DETECTED
        StoppingReasonStatusMEB.INTERACTION_DETECTED -> StoppingReason.INTERACTION_DETECTED
        StoppingReasonStatusMEB.INTRUSION_VEHICLE_SYSTEM -> StoppingReason.INTRUSION_VEHICLE_SYSTEM
        StoppingReasonStatusMEB.TIMEOUT -> StoppingReason.TIMEOUT
        StoppingReasonStatusMEB.NO_CONTINUATION_OF_THE_JOURNEY -> StoppingReason.NO_CONTINUATION_OF_THE_JOURNEY
        StoppingReasonStatusMEB.CHARGING_PLUG_PLUGGED -> StoppingReason.CHARGING_PLUG_PLUGGED
        StoppingReasonStatusMEB.RECEPTION_OBSTRUCTED -> StoppingReason.RECEPTION_OBSTRUCTED
        StoppingReasonStatusMEB.CHARGE_LEVEL_LOW -> StoppingReason.CHARGE_LEVEL_LOW
        StoppingReasonStatusMEB.COUNTRY_NOT_ALLOWED -> StoppingReason.COUNTRY_NOT_ALLOWED
        StoppingReasonStatusMEB.KEY_SWITCH_OPERATED -> StoppingReason.KEY_SWITCH_OPERATED
        StoppingReasonStatusMEB.ROUTE_NOT_TRAINED -> StoppingReason.ROUTE_NOT_TRAINED
        StoppingReasonStatusMEB.GARAGE_DOOR_OPEN -> StoppingReason.GARAGE_DOOR_OPEN
        StoppingReasonStatusMEB.KEY_INSIDE_INTERIOR -> StoppingReason.KEY_INSIDE_INTERIOR
        StoppingReasonStatusMEB.MULTIPLE_KEYS_DETECTED -> StoppingReason.MULTIPLE_KEYS_DETECTED
        StoppingReasonStatusMEB.OFF_ROAD_ACTIVE -> StoppingReason.OFF_ROAD_ACTIVE
        StoppingReasonStatusMEB.AIR_SUSPENSION_HEIGHT_NIO -> StoppingReason.AIR_SUSPENSION_HEIGHT_NIO
        StoppingReasonStatusMEB.MAX_DISTANCE_REACHED -> StoppingReason.MAX_DISTANCE_REACHED
        StoppingReasonStatusMEB.SHUNTING_AREA_TOO_SMALL -> StoppingReason.SHUNTING_AREA_TOO_SMALL
        StoppingReasonStatusMEB.TERMINATION_BY_GWSM -> StoppingReason.TERMINATION_BY_GWSM
        StoppingReasonStatusMEB.MAX_MOVES_REACHED -> StoppingReason.MAX_MOVES_REACHED
        StoppingReasonStatusMEB.PARKING_SPACE_TOO_SMALL -> StoppingReason.PARKING_SPACE_TOO_SMALL
        StoppingReasonStatusMEB.KEY_OUT_OF_RANGE -> StoppingReason.KEY_OUT_OF_RANGE
        StoppingReasonStatusMEB.OBSTACLE_DETECTED -> StoppingReason.OBSTACLE_DETECTED
        StoppingReasonStatusMEB.TRAILER_DETECTED -> StoppingReason.TRAILER_DETECTED
        StoppingReasonStatusMEB.TERMINATION_ESC_INTERVENTION -> StoppingReason.TERMINATION_ESC_INTERVENTION
        StoppingReasonStatusMEB.PP_ERROR_KEY_AUTHORIZER -> StoppingReason.PP_ERROR_KEY_AUTHORIZER
        StoppingReasonStatusMEB.PP_LOSS_POS_OK -> StoppingReason.PP_LOSS_POS_OK
        StoppingReasonStatusMEB.TERMINATION_TSK_GRADIENT -> StoppingReason.TERMINATION_TSK_GRADIENT
        StoppingReasonStatusMEB.STANDBY_INCREASED_DRIVING_RESISTANCE -> StoppingReason.STANDBY_INCREASED_DRIVING_RESISTANCE
        StoppingReasonStatusMEB.TERMINATION_INCREASED_DRIVING_RESISTANCE -> StoppingReason.TERMINATION_INCREASED_DRIVING_RESISTANCE
        StoppingReasonStatusMEB.KAB_VOKO_VKM_OFF -> StoppingReason.KAB_VOKO_VKM_OFF
        StoppingReasonStatusMEB.KAB_VOKO_VKM_ON -> StoppingReason.KAB_VOKO_VKM_ON
    }
}
