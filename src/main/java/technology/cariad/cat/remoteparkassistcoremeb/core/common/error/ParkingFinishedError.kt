/*
 * Errors of the parking-finished screen.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.error

sealed class ParkingFinishedError {
    data object Timeout : ParkingFinishedError()
}
