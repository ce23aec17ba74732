/*
 * The kind of location request a LocationProvider makes: high accuracy (fine fixes, no power limit)
 * or low power (coarse fixes, low power use).
 */
package technology.cariad.cat.locationkit

enum class LocationRequestType {
    HIGH_ACCURACY,
    LOW_POWER,
}
