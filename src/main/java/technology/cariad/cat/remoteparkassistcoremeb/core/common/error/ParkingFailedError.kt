/*
 * Turns the separate failure signals of a parking manoeuvre into one ParkingFailedError value.
 * Callers pass the current stopping reason, internal timeout, obstacle status, connection error
 * and disconnect flag to create. It picks a single signal by a fixed priority and falls back to a
 * shared default malfunction. Stopping reasons map one to one onto data classes through
 * fromStoppingReason. Those variants carry an InterruptionResolveAction in type, declared by
 * StoppingReasonError, while Connection and the two internal timeout objects carry none. The only
 * state is the immutable default instance.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.error

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.InternalTimeout
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.InterruptionResolveAction
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.InterruptionResolveAction.USER_ACTION_REQUIRED
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.InterruptionResolveAction.WAITING_FOR_CHANGE_ON_VEHICLE
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ObstacleStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.StoppingReason
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.ConnectionErrorStatus

/**
 * Being sealed, all implementations live in this file, so a when over a ParkingFailedError
 * elsewhere can be exhaustive without an else branch, and adding a variant makes such matches fail
 * to compile until they handle it.
 */
sealed interface ParkingFailedError {

    companion object {

        /**
         * Built once and reused. As a data class, it equals any
         * MalFunction(WAITING_FOR_CHANGE_ON_VEHICLE). That keeps it apart from the
         * MalFunction(USER_ACTION_REQUIRED) that fromStoppingReason produces for
         * StoppingReason.MALFUNCTION.
         */
        private val defaultError: ParkingFailedError = MalFunction(InterruptionResolveAction.WAITING_FOR_CHANGE_ON_VEHICLE)
        /**
         * Returns the same instance create falls back to, so callers can compare a result against
         * it.
         */
        fun getDefaultError(): ParkingFailedError {
            return defaultError
        }

        /**
         * Checks the inputs in a fixed order and returns on the first match, so earlier signals
         * hide later ones. For example, stoppingReason TIMEOUT with carDisconnected true gives
         * Timeout(USER_ACTION_REQUIRED), not the disconnect result. If every input is null,
         * NOT_PROVIDED or false, the default malfunction is returned.
         */
        fun create(
            stoppingReason: StoppingReason?,
            internalTimeout: InternalTimeout?,
            obstacleStatus: ObstacleStatus,
            connectionErrorStatus: ConnectionErrorStatus?,
            carDisconnected: Boolean,
        ): ParkingFailedError {
            return when {
                // A connection error outranks everything. Given a connection error, a stopping
                // reason and an obstacle together, only Connection is returned and the other
                // details are dropped.
                connectionErrorStatus != null -> Connection(connectionErrorStatus)
                // The obstacle status is passed on because fromStoppingReason attaches it to
                // ObstacleDetected. All other reasons ignore it.
                stoppingReason != null -> fromStoppingReason(stoppingReason, obstacleStatus)
                // Reached only without a stopping reason. Any provided obstacle status alone
                // yields ObstacleDetected with USER_ACTION_REQUIRED, carrying that status as the
                // position.
                obstacleStatus != ObstacleStatus.NOT_PROVIDED -> ObstacleDetected(USER_ACTION_REQUIRED, obstacleStatus)
                // Only these two InternalTimeout values are matched. Null or any other value falls
                // through to the disconnect check.
                internalTimeout == InternalTimeout.InternalMotorStartDidTimeout -> InternalMotorStartTimeout
                internalTimeout == InternalTimeout.InternalTouchDiagnosisDidTimeout -> InternalTouchDiagnosisDidTimeout
                // A disconnect yields Timeout with WAITING_FOR_CHANGE_ON_VEHICLE. That
                // distinguishes it from StoppingReason.TIMEOUT, which yields Timeout with
                // USER_ACTION_REQUIRED.
                carDisconnected -> Timeout(WAITING_FOR_CHANGE_ON_VEHICLE)
                else -> defaultError
            }
        }

        /**
         * The when has no else branch, so a new StoppingReason constant must be mapped here before
         * this compiles. Every branch sets type to USER_ACTION_REQUIRED, whichever path reaches
         * it.
         */
        fun fromStoppingReason(
            stoppingReason: StoppingReason,
            obstacleStatus: ObstacleStatus,
        ): ParkingFailedError {
            return when (stoppingReason) {
                StoppingReason.MALFUNCTION -> MalFunction(USER_ACTION_REQUIRED)
                StoppingReason.FUNCTION_NOT_AVAILABLE -> FunctionNotAvailable(USER_ACTION_REQUIRED)
                StoppingReason.DOORS_AND_FLAPS -> DoorsAndFlaps(USER_ACTION_REQUIRED)
                StoppingReason.TRAFFIC_DETECTED -> TrafficDetected(USER_ACTION_REQUIRED)
                StoppingReason.INTERACTION_DETECTED -> InteractionDetected(USER_ACTION_REQUIRED)
                StoppingReason.INTRUSION_VEHICLE_SYSTEM -> IntrusionVehicleSystem(USER_ACTION_REQUIRED)
                StoppingReason.TIMEOUT -> Timeout(USER_ACTION_REQUIRED)
                StoppingReason.NO_CONTINUATION_OF_THE_JOURNEY -> NoContinuationOfTheJourney(USER_ACTION_REQUIRED)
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
                StoppingReason.AIR_SUSPENSION_HEIGHT_NIO -> AirSuspensionHeightNio(USER_ACTION_REQUIRED)
                StoppingReason.MAX_DISTANCE_REACHED -> MaxDistanceReached(USER_ACTION_REQUIRED)
                StoppingReason.SHUNTING_AREA_TOO_SMALL -> ShuntingAreaTooSmall(USER_ACTION_REQUIRED)
                StoppingReason.TERMINATION_BY_GWSM -> TerminationByGWSM(USER_ACTION_REQUIRED)
                StoppingReason.MAX_MOVES_REACHED -> MaxMovesReached(USER_ACTION_REQUIRED)
                StoppingReason.PARKING_SPACE_TOO_SMALL -> ParkingSpaceTooSmall(USER_ACTION_REQUIRED)
                StoppingReason.KEY_OUT_OF_RANGE -> KeyOutOfRange(USER_ACTION_REQUIRED)
                // This is the only branch that uses obstacleStatus, so the resulting position may
                // still be NOT_PROVIDED if the vehicle sent this reason without a status.
                StoppingReason.OBSTACLE_DETECTED -> ObstacleDetected(USER_ACTION_REQUIRED, obstacleStatus)
                StoppingReason.TRAILER_DETECTED -> TrailerDetected(USER_ACTION_REQUIRED)
                StoppingReason.TERMINATION_ESC_INTERVENTION -> TerminationEscIntervention(USER_ACTION_REQUIRED)
                StoppingReason.PP_ERROR_KEY_AUTHORIZER -> PPErrorKeyAuthorizer(USER_ACTION_REQUIRED)
                StoppingReason.PP_LOSS_POS_OK -> PPLossPOSOK(USER_ACTION_REQUIRED)
                StoppingReason.TERMINATION_TSK_GRADIENT -> TerminationTSKGradient(USER_ACTION_REQUIRED)
                StoppingReason.STANDBY_INCREASED_DRIVING_RESISTANCE -> StandbyIncreasedDrivingResistance(USER_ACTION_REQUIRED)
                StoppingReason.TERMINATION_INCREASED_DRIVING_RESISTANCE -> TerminationIncreasedDrivingResistance(USER_ACTION_REQUIRED)
                StoppingReason.KAB_VOKO_VKM_OFF -> KABVovoVkmOff(USER_ACTION_REQUIRED)
                StoppingReason.KAB_VOKO_VKM_ON -> KABVokoVkmOn(USER_ACTION_REQUIRED)
            }
        }
    }

    /**
     * Holds the connection error as received and has no type, so code reading the resolve action
     * must check for StoppingReasonError first.
     */
    data class Connection(val value: ConnectionErrorStatus) : ParkingFailedError
    /**
     * position is whatever ObstacleStatus create received. On the path through create's own
     * obstacle branch it is never NOT_PROVIDED.
     */
    data class ObstacleDetected(
        override val type: InterruptionResolveAction,
        val position: ObstacleStatus,
    ) : ParkingFailedError, StoppingReasonError

    data class InternalPPErrorKeyAuthorizerOrMalfunction(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError
    /**
     * Produced with WAITING_FOR_CHANGE_ON_VEHICLE only as the default error, and with
     * USER_ACTION_REQUIRED only for StoppingReason.MALFUNCTION.
     */
    data class MalFunction(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError
    data class FunctionNotAvailable(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError
    data class DoorsAndFlaps(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError
    data class TrafficDetected(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError
    data class InteractionDetected(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError
    data class IntrusionVehicleSystem(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError
    /**
     * Produced in two ways: a TIMEOUT stopping reason gives USER_ACTION_REQUIRED, and a disconnect
     * with no higher-priority signal gives WAITING_FOR_CHANGE_ON_VEHICLE. Equality therefore
     * depends on type as well as the class.
     */
    data class Timeout(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError
    data class NoContinuationOfTheJourney(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError
    data class ChargingPlugPlugged(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError
    data class ReceptionObstructed(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError
    data class ChargeLevelLow(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError
    data class CountryNotAllowed(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError
    data class KeySwitchOperated(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError
    data class RouteNotTrained(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError
    data class GarageDoorOpen(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError
    data class KeyInsideInterior(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError
    data class MultipleKeysDetected(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError
    data class OffRoadActive(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError
    data class AirSuspensionHeightNio(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError
    data class MaxDistanceReached(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError
    data class ShuntingAreaTooSmall(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError
    data class TerminationByGWSM(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError
    data class MaxMovesReached(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError
    data class ParkingSpaceTooSmall(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError
    data class KeyOutOfRange(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError
    data class TrailerDetected(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError
    data class TerminationEscIntervention(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError
    data class PPErrorKeyAuthorizer(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError
    data class PPLossPOSOK(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError
    data class TerminationTSKGradient(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError
    data class StandbyIncreasedDrivingResistance(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError
    data class TerminationIncreasedDrivingResistance(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError
    data class KABVovoVkmOff(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError
    data class KABVokoVkmOn(override val type: InterruptionResolveAction) : ParkingFailedError, StoppingReasonError

    /**
     * These two singletons carry no resolve action and are created only when create finds the
     * matching InternalTimeout value and no higher-ranked signal.
     */
    data object InternalMotorStartTimeout : ParkingFailedError
    data object InternalTouchDiagnosisDidTimeout : ParkingFailedError
}
