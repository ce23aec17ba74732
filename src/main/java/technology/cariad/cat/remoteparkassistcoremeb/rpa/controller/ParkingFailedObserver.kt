/*
 * Declares the callbacks reporting whether a reconnect is possible after failed parking and which
 * ParkingFailedError occurred.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.controller

import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.ParkingFailedError

/**
 * The reconnect flag gates ParkingFailedController.reconnect. Errors come as ParkingFailedError
 * values, separate from the InterruptionError used by the drive observers.
 */
interface ParkingFailedObserver {

    /**
     * Indicates whether the reconnect action is possible.
     *
     * @param isReconnectPossible if true then the reconnect action can be used.
     */
    fun parkingFailedIsReconnectPossibleDidChange(isReconnectPossible: Boolean)

    /**
     * Observe occurrence of errors, by providing the current error status values.
     * These are failures that occur asynchronously during runtime or are part of the communication and the status values are not consumed by this interface.
     *
     * @param newErrorStatus The new error that occurred, or null if the error was cleared internally.
     */
    fun parkingFailedErrorDidChange(newErrorStatus: ParkingFailedError)
}
