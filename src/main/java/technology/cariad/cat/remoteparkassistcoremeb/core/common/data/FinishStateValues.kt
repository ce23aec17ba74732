/*
 * The state values of a parking-finished screen that every platform reports: the maneuver, whether
 * the target was reached, and the engine, handbrake, windows, doors and flaps. A null flag means
 * the car has not reported it.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.data

import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus

interface FinishStateValues : StateValues {
    val parkingManeuverStatus: ParkingManeuverStatus
    val isTargetPositionReached: Boolean
    val isEngineTurnedOff: Boolean?
    val isHandbrakeActive: Boolean?
    val isHavingOpenWindows: Boolean?
    val isHavingUnlockedDoors: Boolean?
    val isHavingOpenDoorsOrFlaps: Boolean?
}
