/*
 * Models an alert's geographic area as a serializable sealed hierarchy of circle and rectangle
 * shapes, each anchored at a latitude/longitude point exposed as a Coordinate.
 */
package technology.cariad.cat.connectedvehicle.alerts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.connectedvehicle.common.Coordinate
import technology.cariad.cat.connectedvehicle.common.serializers.DistanceMeasurementMSerializer
import technology.cariad.cat.utility.measurement.DistanceMeasurement

@Serializable
sealed class Area {
    abstract val latitude: Double
    abstract val longitude: Double

    /**
     * Lazy because subclass properties are not yet set while the base class is constructed; being
     * delegated, it is also left out of serialization.
     */
    val coordinate by lazy { Coordinate(latitude, longitude) }

    /**
     * "circle" is the discriminator value for polymorphic decoding.
     */
    @Serializable
    @SerialName("circle")
    data class Circle(
        @SerialName("lat") override val latitude: Double,
        @SerialName("lon") override val longitude: Double,
        @SerialName("radius") @Serializable(DistanceMeasurementMSerializer::class) val radius: DistanceMeasurement
    ) : Area()

    /**
     * "rectangle" is the discriminator value; height and width use the same distance serializer as
     * the circle radius.
     */
    @Serializable
    @SerialName("rectangle")
    data class Rectangle(
        @SerialName("lat") override val latitude: Double,
        @SerialName("lon") override val longitude: Double,
        @SerialName("height") @Serializable(DistanceMeasurementMSerializer::class) val height: DistanceMeasurement,
        @SerialName("width") @Serializable(DistanceMeasurementMSerializer::class) val width: DistanceMeasurement
    ) : Area()
}
