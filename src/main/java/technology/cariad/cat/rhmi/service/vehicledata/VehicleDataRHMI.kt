/*
 * Turns a flat map of raw vehicle properties into typed navigation values: heading, current
 * position, final destination, at most one stopover, a guidance flag and two ETAs. Each getter
 * reads keys from the inherited properties map and casts them with as?, so a missing or wrongly
 * typed value becomes null or false instead of throwing. Nothing is cached, so every read reflects
 * what the map holds at that moment. Stopover data and its ETA are reported only while the
 * stopoverActive flag is true.
 */
package technology.cariad.cat.rhmi.service.vehicledata

import java.util.Date
import java.util.concurrent.TimeUnit

internal class VehicleDataRHMI : VehicleDataContainer(), VehicleDataProvider {
    /**
     * Every key that the getters below read appears in this list, so a getter that reads a new key
     * needs the key added here as well.
     */
    override val requiredPropertyKeys: List<String?>
        get() = listOf(
            "stopoverActive",
            "destDist",
            "destTime",
            "finalDestDist",
            "finalDestTime",
            "heading",
            "navGuidanceActive",
            "lat",
            "lon",
            "destLat",
            "destLon",
            "destStreet",
            "destStreetNr",
            "destCity",
            "finalDestLat",
            "finalDestLon",
            "finalDestStreet",
            "finalDestStreetNr",
            "finalDestCity"
        )

    override val isExtendedNavigationSupported: Boolean
        get() = false

    override val vehicleHeading: VehicleDataNavigationHeading?
        get() {
            // The cast accepts only an Int, so a heading stored as a Double yields null.
            val headingDegrees = properties["heading"] as? Int
            if (headingDegrees != null) {
                return VehicleDataNavigationHeading(headingDegrees)
            }
            return null
        }

    override val navigationLocation: VehicleDataNavigationLocation?
        get() {
            val latitude = properties["lat"] as? Double
            val longitude = properties["lon"] as? Double
            // Any null coordinate is handed to create unchanged, and the third argument is always
            // null here.
            return VehicleDataNavigationLocation.create(latitude, longitude, null)
        }

    override val finalDestination: VehicleDataNavigationDestination?
        get() {
            val latitude = properties["finalDestLat"] as? Double
            val longitude = properties["finalDestLon"] as? Double
            val street = properties["finalDestStreet"] as? String
            val houseNumber = properties["finalDestStreetNr"] as? String
            val city = properties["finalDestCity"] as? String

            // The third and sixth arguments are always null because no property supplies them.
            val destination = VehicleDataNavigationDestination.create(
                latitude,
                longitude,
                null,
                street,
                houseNumber,
                null,
                city
            )
            return destination
        }

    override val stopOvers: List<VehicleDataNavigationDestination>
        get() {
            // The list holds at most one entry, built from the dest* keys.
            if (!isStopoverActive) {
                return listOf<VehicleDataNavigationDestination>()
            }

            val latitude = properties["destLat"] as? Double
            val longitude = properties["destLon"] as? Double
            val street = properties["destStreet"] as? String
            val houseNumber = properties["destStreetNr"] as? String
            val city = properties["destCity"] as? String

            val destination = VehicleDataNavigationDestination.create(
                latitude,
                longitude,
                null,
                street,
                houseNumber,
                null,
                city
            )
            // A null from create becomes an empty list, so callers never receive null.
            if (destination == null) {
                return listOf<VehicleDataNavigationDestination>()
            }
            return listOf(destination)
        }

    override val navigationGuidance: VehicleDataNavigationGuidance
        get() {
            // Calls the VehicleDataProvider default rather than any implementation from
            // VehicleDataContainer.
            return super<VehicleDataProvider>.navigationGuidance
        }

    override val guidancePropertyKeys: List<String?>
        get() {
            return listOf<String>()
        }

    override val isGuidanceActive: Boolean
        get() {
            // A missing or non-Boolean value counts as inactive.
            return (properties["navGuidanceActive"] as? Boolean) ?: false
        }

    override val nextDestinationETA: VehicleDataNavigationETA?
        get() {
            if (!isStopoverActive) {
                return null
            }

            var eta: VehicleDataNavigationETA? = null

            // The distance is multiplied by 1000 when the ETA is built, so 2.5 becomes 2500.0.
            val distanceMeters: Double? = properties["destDist"] as? Double
            if (distanceMeters != null) {
                val timeRemain: Int? = properties["destTime"] as? Int
                if (timeRemain != null) {
                    // A negative time returns null at once. A missing distance or time also ends
                    // in null, because eta stays unset.
                    if (timeRemain < 0) {
                        return null
                    }

                    // The remaining seconds are added to the current clock, so 90 gives now plus
                    // 90000 ms.
                    val arrivalDate =
                        Date(System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(timeRemain.toLong()))
                    eta = VehicleDataNavigationETA(distanceMeters * 1000, arrivalDate)
                }
            }

            return eta
        }

    override val finalDestinationETA: VehicleDataNavigationETA?
        get() {
            // Uses the same steps as nextDestinationETA with the finalDest* keys, but it does not
            // depend on the stopover flag.
            var eta: VehicleDataNavigationETA? = null

            val distanceMeters: Double? = properties["finalDestDist"] as? Double
            if (distanceMeters != null) {
                val timeRemain: Int? = properties["finalDestTime"] as? Int
                if (timeRemain != null) {
                    if (timeRemain < 0) {
                        return null
                    }

                    val arrivalDate =
                        Date(System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(timeRemain.toLong()))
                    eta = VehicleDataNavigationETA(distanceMeters * 1000, arrivalDate)
                }
            }

            return eta
        }

    /**
     * This flag controls whether stopOvers and nextDestinationETA return anything, and a missing
     * value counts as false.
     */
    val isStopoverActive: Boolean
        get() {
            return (properties["stopoverActive"] as? Boolean) ?: false
        }
}
