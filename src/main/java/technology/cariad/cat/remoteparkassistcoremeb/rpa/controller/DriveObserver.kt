/*
 * Declares the callbacks for the drive screen, grouped into stop engine (undo), start parking and
 * other observations. The possibility flags gate DriveController.startUndoing and startParking.
 * Movement status, maneuver status, the target-position flag, trajectory data and the current
 * scenario describe the maneuver in progress.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.controller

import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.InterruptionError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ScenarioSelectionOption
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.DriveMovementStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.TrajectoryData

/**
 * Undo is described by two separate flags. driveIsUndoActionSupportedDidChange says whether
 * reverse driving is allowed at all under initial conditions such as settings, and
 * driveIsUndoActionPossibleDidChange says whether undo can be started right now.
 * driveIsInTargetPositionDidChange is true only when MeB with its trailer is at the final
 * position, and is meant for showing a completion message. Errors arrive as InterruptionError, and
 * trajectory data is passed as sent by the MDK for showing the covered distance.
 */
interface DriveObserver {

    // stop engine (emergency stop)

    /**
     * Observes whether the customer undoing via stop engine is currently possible.
     *
     * @param newStatus if true then undoing is possible.
     */
    fun driveIsUndoActionPossibleDidChange(newStatus: Boolean)

    // start parking

    /**
     * Observes whether the customer parking via start parking is currently possible.
     *
     * @param newStatus if true then parking is possible.
     */
    fun driveIsParkActionPossibleDidChange(newStatus: Boolean)

    /**
     * Observes the active parking process.
     *
     * @param newStatus The new movement status for the parking process.
     */
    fun driveMovementStatusDidChange(newStatus: DriveMovementStatus)

    /**
     * Observes the active parking process.
     *
     * @param newStatus The new parking maneuver status for the parking process.
     */
    fun driveParkingManeuverStatusDidChange(newStatus: ParkingManeuverStatus)

    /**
     * Observes whether MeB with its trailer is currently located at the final position for emergency stop.
     * Use it for showing a completion message to the customer in such situations.
     *
     * @param newStatus true iff MeB with its trailer are located at the final position
     */
    fun driveIsInTargetPositionDidChange(newStatus: Boolean)

    // other observations

    /**
     * Observe occurrence of errors, by providing the current error status values.
     * These are failures that occur asynchronously during runtime or are part of the communication and the status values are not consumed by this interface.
     *
     * @param newStatus The new error that occurred, or null if the error was cleared internally.
     */
    fun driveErrorDidChange(newStatus: InterruptionError?)

    /**
     * Observe the current trajectory data provided by the MDK to display the covered distance and to assist the user with a partial visualization of the trajectory.
     *
     * @param newStatus The trajectory data as sent from the MDK.
     */
    fun driveVehicleTrajectoryDidChange(newStatus: TrajectoryData?)

    /**
     * Observes the current active scenario.
     *
     * @param newStatus The current activated scenario.
     */
    fun driveCurrentScenarioDidChange(newStatus: ScenarioSelectionOption)

    /**
     * Observes whether drive allowed to drive the MeB combination depending on initial conditions e.g. settings.
     *
     * @param newStatus iff true reverse driving is allowed
     */
    fun driveIsUndoActionSupportedDidChange(newStatus: Boolean)
}
