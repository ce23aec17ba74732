/*
 * Declares the callbacks describing the vehicle once parking has finished, such as doors and
 * flaps, windows, engine, handbrake, Safelock, target position and user takeover. The window
 * callbacks together drive ParkingFinishedController's close-windows action: supported and enabled
 * decide whether it can be offered, open windows whether it is worth offering, and closing windows
 * whether it is running. The awaiting flag marks a finished state still waiting for the SMDK or
 * SFP, where a slow-connection warning fits.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.controller

import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.ParkingFinishedError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus

/**
 * Three callbacks take Boolean? and may pass null. For open windows and engine turned off, null
 * means no information yet, so show an unknown state rather than treat null as false; e.g.
 * parkingFinishedIsEngineTurnedOffDidChange(null) does not mean the engine is running. The
 * handbrake callback also accepts null. parkingFinishedIsTargetPositionReachedDidChange is
 * non-null and reports false when the position cannot be verified, so false covers both a missed
 * and an unverifiable target. Sunroof availability is documented not to change permanently at
 * runtime, and charger unlocking does not apply to vehicles without BEV drive.
 */
interface ParkingFinishedObserver {

    /**
     * Observes whether all trunk flaps are closed and whether the charger flap is locked.
     *
     * @param newStatus The currently detected status of the vehicle's doors and flaps.
     */
    fun parkingFinishedDoorsAndFlapsStatusDidChange(newStatus: ParkingFinishedDoorsAndFlapsStatus?)

    /**
     * Indicates whether parking is finished without any warnings and the vehicle is ready for departure of the customer.
     *
     * @param newStatus true if without warnings
     */
    fun parkingFinishedIsParkingFinishedWithoutWarningsDidChange(newStatus: Boolean)

    /**
     * Observe that function close windows is enabled/disabled.
     *
     * @param newStatus is true if close windows is enabled.
     */
    fun parkingFinishedIsCloseWindowsEnabledDidChange(newStatus: Boolean)

    /**
     * Indicates whether windows on both sides of the vehicle are open, so that the customer will be encouraged to close them.
     * Null means this information is not known yet.
     *
     * @param newStatus true when any of the supported windows are open. False when all windows are closed. Null when no information is available.
     */
    fun parkingFinishedIsHavingOpenWindowsDidChange(newStatus: Boolean?)

    /**
     * Indicates whether the Safelock feature is currently active.
     *
     * @param newStatus true if Safelock is active.
     */
    fun parkingFinishedIsSafeLockActiveDidChange(newStatus: Boolean)

    /**
     * Whether the engine of the vehicle is turned off.
     * Works for ICE and BEV vehicles.
     * Null means this information is not known yet.
     *
     * @param newStatus is true: if engine is turned off.
     *                  false: if engine is still turned on.
     *                  null: if no information is available.
     */
    fun parkingFinishedIsEngineTurnedOffDidChange(newStatus: Boolean?)

    /**
     * Reflects whether the handbrake is active.
     *
     * @param newStatus true if handbrake is active.
     */
    fun parkingFinishedIsHandbrakeActiveDidChange(newStatus: Boolean?)

    /**
     * Observe that the currently active process is closing windows.
     *
     * @param newStatus is true if closeWindows process is active.
     */
    fun parkingFinishedIsClosingWindowsDidChange(newStatus: Boolean)

    /**
     * Observe that the currently active process is unlocking the charger.
     * Not applicable for vehicles without BEV drive.
     *
     * @param newStatus is true if charge unlocking process is active.
     */
    fun parkingFinishedIsChargerUnlockingDidChange(newStatus: Boolean)

    /**
     * Observe that function close windows is supported.
     *
     * @param newStatus is true if close windows is supported.
     */
    fun parkingFinishedIsClosingWindowsSupportedDidChange(newStatus: Boolean)

    /**
     * Observe the passive deactivation process upon request via scenarioSelectionService, which is performed by the RPA service automatically.
     * The active parking is canceled if a passive deactivation is reached.
     */
    fun parkingFinishedActiveParkingManeuverDidChange(newStatus: ParkingManeuverStatus)

    /**
     * Observe occurrence of errors, by providing the current error status values.
     * These are failures that occur asynchronously during runtime or are part of the communication and the status values are not consumed by this interface.
     *
     * @param newErrorStatus The new error that occurred, or null if the error was cleared internally.
     */
    fun parkingFinishedErrorDidChange(newErrorStatus: ParkingFinishedError?)

    /**
     * Observes whether the target position is reached.
     * The RPA app shall verify whether the trajectory algorithm has planned the vehicle's stop location at a position that is within the defined tolerance to the target position.
     *
     * @param newStatus Indicates whether the target position is reached in respect to the defined tolerance.
     *                  Returns false if the information is not available (cannot be verified)
     */
    fun parkingFinishedIsTargetPositionReachedDidChange(newStatus: Boolean)

    /**
     * Indicates whether the vehicle was taken over by the user
     *
     * @param newStatus Whether the user has taken over the vehicle or not.
     */
    fun parkingFinishedHasUserTakenOverVehicleDidChange(newStatus: Boolean)

    /**
     * Whether sunroof is available
     * Permanent change during runtime is not supported.
     *
     * @param newStatus is true if the given vehicle has a sunroof.
     */
    fun parkingFinishedIsSunroofAvailableDidChange(newStatus: Boolean)

    /**
     * Indicates whether the service is awaiting the SMDK or SFP in the FINISHED state
     *
     * This marks the condition where the service partially expects the SMDK to be running,
     * but it isn't yet. The HMI _should_ display something along the lines of a "Slow Connection"
     * warning where relevant.
     *
     * @param newStatus is true if the condition is active and, for example, a "Slow Connection" warning should be displayed
     */
    fun parkingFinishedIsAwaitingFinishedDidChange(newStatus: Boolean)
}
