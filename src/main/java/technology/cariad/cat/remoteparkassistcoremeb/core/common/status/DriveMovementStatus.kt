/*
 * What the car is doing while the drive screen is shown.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.status

enum class DriveMovementStatus {
    NONE,
    PARKING,
    PAUSE_PARKING,
    UNDOING
}
