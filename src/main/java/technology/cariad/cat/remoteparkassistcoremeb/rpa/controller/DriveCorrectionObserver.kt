/*
 * Declares the callbacks through which drive correction state reaches the app while the vehicle is
 * moved in corrections. These include the trajectory data from the MDK that is used to show the
 * covered distance.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.controller

import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.InterruptionError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.DriveMovementStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.TrajectoryData

/**
 * Forward and backward possibility arrive through separate callbacks, so the app keeps both flags
 * and enables each control on its own; a change of one says nothing about the other. The movement
 * status tells whether driving is active. A parking maneuver status change can signal a passive
 * deactivation, which is documented to cancel active parking. Trajectory data is passed as sent by
 * the MDK.
 */
interface DriveCorrectionObserver {

    /**
     * Observes whether the customer driving forward via Drive Correction is currently possible.
     *
     * @param newStatus if true then driving forward is possible
     */
    fun driveCorrectionIsDriveForwardPossibleDidChange(newStatus: Boolean)

    /**
     * Observes whether the customer driving backward via Drive Correction is currently possible.
     *
     * @param newStatus if true then driving backward is possible
     */
    fun driveCorrectionIsDriveBackwardPossibleDidChange(newStatus: Boolean)

    /**
     * Observes whether the driving is currently active.
     *
     * @param newStatus The new drive movement status.
     */
    fun driveCorrectionDriveMovementStatusDidChange(newStatus: DriveMovementStatus)

    /**
     * Observe occurrence of errors, by providing the current error status values.
     * These are failures that occur asynchronously during runtime or are part of the communication and the status values are not consumed by this interface.
     *
     * @param newErrorStatus The new error that occurred, or null if the error was cleared internally.
     */
    fun driveCorrectionErrorDidChange(newErrorStatus: InterruptionError?)

    /**
     * Observe the passive deactivation process upon request via scenarioSelectionService, which is performed by the RPA service automatically.
     * The active parking is canceled if a passive deactivation is reached.
     */
    fun driveCorrectionParkingManeuverStatusDidChange(newStatus: ParkingManeuverStatus)

    /**
     * Observe the current trajectory data provided by the MDK to display the covered distance and to assist the user with a partial visualization of the trajectory.
     *
     * @param newStatus The trajectory data as sent from the MDK.
     */
    fun driveCorrectionVehicleTrajectoryDidChange(newStatus: TrajectoryData?)
}
