/*
 * Platform-neutral parking scenario reported by the car.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.signal

enum class ParkingScenarioStatus {
    INIT,
    PARALLEL,
    PERPENDICULAR,
    GARAGE,
    BASIC,
    CUSTOM_DRIVE,
    TPA,
    AAA,
    TPA_OR_AAA
}
