/*
 * Whether the car's doors and flaps are open, closed or closed and locked after parking.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.controller

enum class ParkingFinishedDoorsAndFlapsStatus {
    UNKNOWN,
    OPEN_DOORS_OR_FLAPS,
    CLOSED_BUT_UNLOCKED,
    CLOSED_AND_LOCKED
}
