/*
 * Turns raw park-assist signals into at most one typed interruption that callers can branch on.
 * The sealed interface holds two kinds of variants: parameterless objects for conditions the
 * vehicle reports only as flags, and data classes that also implement StoppingReasonError and
 * carry an InterruptionResolveAction. The companion's create weighs every input in a fixed
 * priority and hands any stopping reason to fromStoppingReason. fromStoppingReason maps each
 * StoppingReason one-to-one onto a variant. The code keeps no state, so both functions give the
 * same result for the same inputs and can be called in any order.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.error

import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.InterruptionResolveAction
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.InterruptionResolveAction.USER_ACTION_REQUIRED
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ObstacleInArea
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ObstacleInterruption
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ObstacleStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.StoppingReason

/**
 * Because the interface is sealed, a when over InterruptionError elsewhere can be exhaustive with
 * no else branch, and adding a variant makes such a when fail to compile until it handles the new
 * variant.
 */
sealed interface InterruptionError {
    /**
     * These data objects carry no payload, so any two references to one of them are equal, and its
     * toString is just its name; create returns them only when the matching flag is exactly true.
     */
    data object BadConnectionQuality : InterruptionError
    data object ReverseNotPossible : InterruptionError
    data object ScenarioSelectionFailed : InterruptionError
    data object MultiTouch : InterruptionError
    data object DriveActivationThresholdNotReached : InterruptionError


    /**
     * Each data-class variant overrides type from StoppingReasonError, so equality compares that
     * action too; as built by this companion, type is always USER_ACTION_REQUIRED.
     */
    data class MalFunction(override val type: InterruptionResolveAction) : InterruptionError,
        StoppingReasonError

    data class FunctionNotAvailable(override val type: InterruptionResolveAction) : InterruptionError,
        StoppingReasonError

    data class DoorsAndFlaps(override val type: InterruptionResolveAction) : InterruptionError,
        StoppingReasonError

    data class TrafficDetected(override val type: InterruptionResolveAction) : InterruptionError,
        StoppingReasonError

    data class InteractionDetected(override val type: InterruptionResolveAction) :
        InterruptionError, StoppingReasonError

    data class IntrusionVehicleSystem(override val type: InterruptionResolveAction) : InterruptionError,
        StoppingReasonError

    data class Timeout(override val type: InterruptionResolveAction) : InterruptionError,
        StoppingReasonError

    data class NoContinuationOfTheJourney(override val type: InterruptionResolveAction) : InterruptionError,
        StoppingReasonError

    data class ChargingPlugPlugged(override val type: InterruptionResolveAction) : InterruptionError,
        StoppingReasonError

    data class ReceptionObstructed(override val type: InterruptionResolveAction) : InterruptionError,
        StoppingReasonError

    data class ChargeLevelLow(override val type: InterruptionResolveAction) : InterruptionError,
        StoppingReasonError

    data class CountryNotAllowed(override val type: InterruptionResolveAction) : InterruptionError,
        StoppingReasonError

    data class KeySwitchOperated(override val type: InterruptionResolveAction) : InterruptionError,
        StoppingReasonError

    data class RouteNotTrained(override val type: InterruptionResolveAction) : InterruptionError,
        StoppingReasonError

    data class GarageDoorOpen(override val type: InterruptionResolveAction) : InterruptionError,
        StoppingReasonError

    data class KeyInsideInterior(override val type: InterruptionResolveAction) : InterruptionError,
        StoppingReasonError

    data class MultipleKeysDetected(override val type: InterruptionResolveAction) : InterruptionError,
        StoppingReasonError

    data class OffRoadActive(override val type: InterruptionResolveAction) : InterruptionError,
        StoppingReasonError

    data class AirSuspensionHeightNio(override val type: InterruptionResolveAction) : InterruptionError,
        StoppingReasonError

    data class MaxDistanceReached(override val type: InterruptionResolveAction) : InterruptionError,
        StoppingReasonError

    data class MaxMovesReached(override val type: InterruptionResolveAction) : InterruptionError,
        StoppingReasonError

    data class ParkingSpaceTooSmall(override val type: InterruptionResolveAction) : InterruptionError,
        StoppingReasonError

    data class KeyOutOfRange(override val type: InterruptionResolveAction) : InterruptionError,
        StoppingReasonError

    /**
     * Besides the action, this variant carries the obstacle position and the list of affected
     * areas; inAreas may be null and is passed on unchanged from the ObstacleInterruption it came
     * from.
     */
    data class ObstacleDetected(
        override val type: InterruptionResolveAction,
        val position: ObstacleStatus,
        val inAreas: List<ObstacleInArea>?
    ) : InterruptionError,
        StoppingReasonError

    data class TrailerDetected(override val type: InterruptionResolveAction) : InterruptionError,
        StoppingReasonError

    data class TerminationEscIntervention(override val type: InterruptionResolveAction) : InterruptionError,
        StoppingReasonError

    data class TerminationTSKGradient(override val type: InterruptionResolveAction) : InterruptionError,
        StoppingReasonError

    data class PPLossPOSOK(override val type: InterruptionResolveAction) : InterruptionError,
        StoppingReasonError

    data class StandbyIncreasedDrivingResistance(override val type: InterruptionResolveAction) : InterruptionError,
        StoppingReasonError

    data class KABVokoVkmOn(override val type: InterruptionResolveAction) : InterruptionError,
        StoppingReasonError

    data class TerminationByGWSM(override val type: InterruptionResolveAction) : InterruptionError,
        StoppingReasonError

    data class KABVovoVkmOff(override val type: InterruptionResolveAction) : InterruptionError,
        StoppingReasonError

    data class TerminationIncreasedDrivingResistance(override val type: InterruptionResolveAction) : InterruptionError,
        StoppingReasonError

    data class PPErrorKeyAuthorizer(override val type: InterruptionResolveAction) : InterruptionError,
        StoppingReasonError

    data class ShuntingAreaTooSmall(override val type: InterruptionResolveAction) : InterruptionError,
        StoppingReasonError

    data class InternalPPErrorKeyAuthorizerOrMalfunction(override val type: InterruptionResolveAction) : InterruptionError,
        StoppingReasonError

    companion object {
        // Conditions are checked in priority order; the first match wins.
        fun create(
            stoppingReason: StoppingReason?,
            obstacleInterruption: ObstacleInterruption,
            hasKeyInterruption: Boolean,
            isMultiTouchDetected: Boolean,
            isBadConnectionQuality: Boolean?,
            isReverseNotPossibleAnymore: Boolean?,
            isScenarioSelectionFailed: Boolean?,
            driveActivationThresholdNotReached: Boolean?
        ): InterruptionError? {
            // Bad connection quality outranks everything, even a vehicle stopping reason; for
            // example, isBadConnectionQuality = true together with stoppingReason = TIMEOUT yields
            // BadConnectionQuality, not Timeout. A null flag is treated like false.
            if (isBadConnectionQuality == true) return BadConnectionQuality

            // Any non-null stopping reason ends the search here, so the obstacle, key, reverse,
            // scenario, multi-touch and threshold inputs after it are ignored; obstacle data still
            // reaches the result, but only when the reason is OBSTACLE_DETECTED.
            if (stoppingReason != null)
                return fromStoppingReason(stoppingReason, obstacleInterruption)

            // An obstacle counts only when its position is something other than NOT_PROVIDED; with
            // no stopping reason and, say, a provided position plus hasKeyInterruption = true, the
            // result is ObstacleDetected and the key problem is not reported.
            if (obstacleInterruption.position != ObstacleStatus.NOT_PROVIDED)
                return ObstacleDetected(USER_ACTION_REQUIRED, obstacleInterruption.position, obstacleInterruption.inAreas)


            // A key interruption produces the same KeyOutOfRange variant as the KEY_OUT_OF_RANGE
            // stopping reason, so callers cannot tell which of the two paths produced it.
            if (hasKeyInterruption)
                return KeyOutOfRange(USER_ACTION_REQUIRED)


            // The nullable flags from here on are compared with == true, so null and false both
            // fall through to the next check.
            if (isReverseNotPossibleAnymore == true)
                return ReverseNotPossible

            if (isScenarioSelectionFailed == true)
                return ScenarioSelectionFailed

            // Multi-touch is a plain Boolean, yet it still ranks below the reverse and scenario
            // flags: with both isScenarioSelectionFailed = true and isMultiTouchDetected = true
            // the result is ScenarioSelectionFailed.
            if (isMultiTouchDetected)
                return MultiTouch

            // The activation threshold has the lowest priority of all conditions and is reported
            // only when every earlier check has fallen through.
            if (driveActivationThresholdNotReached == true)
                return DriveActivationThresholdNotReached


            // Null means no interruption: bad connection is not true, the stopping reason is null,
            // the obstacle position is NOT_PROVIDED, there is no key interruption, and every
            // remaining flag is false or null.
            return null
        }

        /**
         * Callers outside create can use this directly; it always returns a non-null variant and
         * reads obstacleInterruption only for OBSTACLE_DETECTED.
         */
        fun fromStoppingReason(
            stoppingReason: StoppingReason,
            obstacleInterruption: ObstacleInterruption
        ): InterruptionError {
            // The when is the return expression and has no else branch, so it compiles only while
            // every StoppingReason value has a branch; a new StoppingReason value must be mapped
            // here before the code builds.
            return when (stoppingReason) {
                // Every branch builds its variant with USER_ACTION_REQUIRED; no stopping reason is
                // mapped to any other resolve action.
                StoppingReason.MALFUNCTION -> MalFunction(USER_ACTION_REQUIRED)
                StoppingReason.FUNCTION_NOT_AVAILABLE -> FunctionNotAvailable(USER_ACTION_REQUIRED)
                StoppingReason.DOORS_AND_FLAPS -> DoorsAndFlaps(USER_ACTION_REQUIRED)
                StoppingReason.TRAFFIC_DETECTED -> TrafficDetected(USER_ACTION_REQUIRED)
                StoppingReason.INTERACTION_DETECTED -> InteractionDetected(USER_ACTION_REQUIRED)
                StoppingReason.INTRUSION_VEHICLE_SYSTEM -> IntrusionVehicleSystem(USER_ACTION_REQUIRED)
                StoppingReason.TIMEOUT -> Timeout(USER_ACTION_REQUIRED)
                StoppingReason.NO_CONTINUATION_OF_THE_JOURNEY -> NoContinuationOfTheJourney(
                    USER_ACTION_REQUIRED
                )

                StoppingReason.CHARGING_PLUG_PLUGGED -> ChargingPlugPlugged(USER_ACTION_REQUIRED)
                StoppingReason.RECEPTION_OBSTRUCTED -> ReceptionObstructed(USER_ACTION_REQUIRED)
                StoppingReason.CHARGE_LEVEL_LOW -> ChargeLevelLow(USER_ACTION_REQUIRED)
                StoppingReason.COUNTRY_NOT_ALLOWED -> CountryNotAllowed(USER_ACTION_REQUIRED)
                StoppingReason.KEY_SWITCH_OPERATED -> KeySwitchOperated(USER_ACTION_REQUIRED)
                StoppingReason.ROUTE_NOT_TRAINED -> RouteNotTrained(USER_ACTION_REQUIRED)
                StoppingReason.GARAGE_DOOR_OPEN -> GarageDoorOpen(USER_ACTION_REQUIRED)
                StoppingReason.KEY_INSIDE_INTERIOR -> KeyInsideInterior(USER_ACTION_REQUIRED)
                StoppingReason.MULTIPLE_KEYS_DETECTED -> MultipleKeysDetected(USER_ACTION_REQUIRED)
                StoppingReason.OFF_ROAD_ACTIVE -> OffRoadActive(USER_ACTION_REQUIRED)
                StoppingReason.AIR_SUSPENSION_HEIGHT_NIO -> AirSuspensionHeightNio(
                    USER_ACTION_REQUIRED
                )

                StoppingReason.MAX_DISTANCE_REACHED -> MaxDistanceReached(USER_ACTION_REQUIRED)
                StoppingReason.SHUNTING_AREA_TOO_SMALL -> ShuntingAreaTooSmall(USER_ACTION_REQUIRED)
                StoppingReason.TERMINATION_BY_GWSM -> TerminationByGWSM(USER_ACTION_REQUIRED)
                StoppingReason.MAX_MOVES_REACHED -> MaxMovesReached(USER_ACTION_REQUIRED)
                StoppingReason.PARKING_SPACE_TOO_SMALL -> ParkingSpaceTooSmall(USER_ACTION_REQUIRED)
                StoppingReason.KEY_OUT_OF_RANGE -> KeyOutOfRange(USER_ACTION_REQUIRED)
                // The obstacle position and areas are copied as given, with no NOT_PROVIDED check
                // as in create, so this variant can carry a NOT_PROVIDED position when the vehicle
                // reports the reason without obstacle details.
                StoppingReason.OBSTACLE_DETECTED -> ObstacleDetected(
                    USER_ACTION_REQUIRED,
                    obstacleInterruption.position,
                    obstacleInterruption.inAreas
                )

                StoppingReason.TRAILER_DETECTED -> TrailerDetected(USER_ACTION_REQUIRED)
                StoppingReason.TERMINATION_ESC_INTERVENTION -> TerminationEscIntervention(
                    USER_ACTION_REQUIRED
                )

                StoppingReason.PP_ERROR_KEY_AUTHORIZER -> PPErrorKeyAuthorizer(USER_ACTION_REQUIRED)
                StoppingReason.PP_LOSS_POS_OK -> PPLossPOSOK(USER_ACTION_REQUIRED)
                StoppingReason.TERMINATION_TSK_GRADIENT -> TerminationTSKGradient(USER_ACTION_REQUIRED)
                StoppingReason.STANDBY_INCREASED_DRIVING_RESISTANCE -> StandbyIncreasedDrivingResistance(
                    USER_ACTION_REQUIRED
                )

                StoppingReason.TERMINATION_INCREASED_DRIVING_RESISTANCE -> TerminationIncreasedDrivingResistance(
                    USER_ACTION_REQUIRED
                )
                // The branch order here does not matter, since each StoppingReason value matches
                // exactly one branch; only create depends on the order of its checks.
                StoppingReason.KAB_VOKO_VKM_OFF -> KABVovoVkmOff(USER_ACTION_REQUIRED)
                StoppingReason.KAB_VOKO_VKM_ON -> KABVokoVkmOn(USER_ACTION_REQUIRED)
            }
        }
    }
}
