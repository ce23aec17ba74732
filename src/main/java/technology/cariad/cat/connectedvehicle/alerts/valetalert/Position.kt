/*
 * Holds a valet alert position with its latitude and longitude and a radius that is read from the
 * JSON field gpsRadius_m, measured in metres.
 */
package technology.cariad.cat.connectedvehicle.alerts.valetalert

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.connectedvehicle.common.Coordinate
import technology.cariad.cat.connectedvehicle.common.serializers.DistanceMeasurementMSerializer
import technology.cariad.cat.utility.measurement.DistanceMeasurement

/**
 * The constructor is internal, so only this module creates instances. The coordinate is built on
 * first access and then reused, and it takes no part in serialization or in equals.
 */
@Serializable
public data class Position internal constructor(
    /**
     * The configured latitude.
     */
    val lat: Double,

    /**
     * The configured longitude.
     */
    val lon: Double,

    /**
     * The configured GPS radius, in metres.
     */
    @SerialName(value = "gpsRadius_m")
    @Serializable(with = DistanceMeasurementMSerializer::class)
    val radius: DistanceMeasurement
) {

    /**
     * The latitude / longitude of the configured position.
     */
    val coordinate: Coordinate by lazy { Coordinate(lat, lon) }
}
