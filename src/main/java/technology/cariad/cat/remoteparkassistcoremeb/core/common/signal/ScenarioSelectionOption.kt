/*
 * The parking scenarios a user can choose. from combines the direction, side and scenario the car
 * reports into one option: TPA for a trained maneuver, the two parallel options by side, and
 * otherwise straight or angled forwards or backwards. Anything it cannot place is INIT.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.signal

enum class ScenarioSelectionOption {
    INIT,
    TPA,
    FORWARDS,
    BACKWARDS,
    LEFT_PARALLEL,
    RIGHT_PARALLEL,
    FORWARDS_LEFT_PERPENDICULAR,
    FORWARDS_RIGHT_PERPENDICULAR,
    BACKWARDS_LEFT_PERPENDICULAR,
    BACKWARDS_RIGHT_PERPENDICULAR;

    companion object {
        fun from(
            direction: ParkingDirectionStatus?,
            sides: ParkingSideStatus?,
            scenario: ParkingScenarioStatus?
        ): ScenarioSelectionOption = when (scenario) {
            null, ParkingScenarioStatus.INIT -> INIT
            ParkingScenarioStatus.TPA, ParkingScenarioStatus.AAA, ParkingScenarioStatus.TPA_OR_AAA -> TPA
            ParkingScenarioStatus.PARALLEL -> when (sides) {
                ParkingSideStatus.LEFT -> LEFT_PARALLEL
                ParkingSideStatus.RIGHT -> RIGHT_PARALLEL
                else -> INIT
            }
            else -> when (direction to sides) {
                ParkingDirectionStatus.FORWARD to ParkingSideStatus.STRAIGHT -> FORWARDS
                ParkingDirectionStatus.BACKWARD to ParkingSideStatus.STRAIGHT -> BACKWARDS
                ParkingDirectionStatus.FORWARD to ParkingSideStatus.LEFT -> FORWARDS_LEFT_PERPENDICULAR
                ParkingDirectionStatus.FORWARD to ParkingSideStatus.RIGHT -> FORWARDS_RIGHT_PERPENDICULAR
                ParkingDirectionStatus.BACKWARD to ParkingSideStatus.LEFT -> BACKWARDS_LEFT_PERPENDICULAR
                ParkingDirectionStatus.BACKWARD to ParkingSideStatus.RIGHT -> BACKWARDS_RIGHT_PERPENDICULAR
                else -> INIT
            }
        }
    }
}
