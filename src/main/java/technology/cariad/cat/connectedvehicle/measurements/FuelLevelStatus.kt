/*
 * Describes one fuel-level measurement decoded with kotlinx.serialization, mapping wire keys such
 * as "currentFuelLevel_pct" and "currentSOC_pct" onto plainer property names. The timestamp goes
 * through a UTC serializer and is the only property with a default, so it may be absent from the
 * input. The other properties are nullable but have no default, so their keys are expected to be
 * present. Engine and car types are string-backed value classes, so any string decodes and is
 * written back as a bare string.
 */
package technology.cariad.cat.connectedvehicle.measurements

import java.time.OffsetDateTime

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import technology.cariad.cat.connectedvehicle.Captured
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCSerializer

/**
 * FuelLevelStatus class for reading fuel level status measurement
 *
 *@property carCapturedTimestamp (Nullable[OffsetDateTime]) to indicate car captured timestamp
 *@property currentFuelLevel (Nullable[Int]) to indicate current fuel levels
 *@property currentCngLevel (Nullable[Int]) to indicate current CNG levels
 *@property currentStateOfCharge (Nullable[Int]) to indicate current state of charge
 *@property primaryEngine (Nullable[EngineType]) to indicate primary engine
 *@property secondaryEngine (Nullable[EngineType]) to indicate secondary engine
 *@property carType (Nullable[CarType]) to indicate car type
 */
@Serializable
data class FuelLevelStatus(
    @Serializable(with = OffsetDateTimeUTCSerializer::class)
    override val carCapturedTimestamp: OffsetDateTime? = null,
    @SerialName("currentFuelLevel_pct")
    val currentFuelLevel: Int?,
    @SerialName("currentCngLevel_pct")
    val currentCngLevel: Int?,
    @SerialName("currentSOC_pct")
    val currentStateOfCharge: Int?,
    @SerialName("primaryEngineType")
    val primaryEngine: EngineType?,
    @SerialName("secondaryEngineType")
    val secondaryEngine: EngineType?,
    val carType: CarType?
) : Captured {

    /**
     * Fulfils Captured by returning the measurement's own timestamp, which is null when the input
     * had none.
     */
    override val capturedAt: OffsetDateTime?
        get() = carCapturedTimestamp


    /**
     * EngineType class for FuelLevelStatus
     *
     *@property engine (String) to indicate type of engine.
     */
    @JvmInline
    @Serializable
    value class EngineType(val engine: String) {
        /**
         * Known engine values; equality compares the wrapped string case-sensitively, so
         * EngineType("cng") equals CNG but EngineType("CNG") does not.
         */
        companion object {
            val CNG = EngineType("cng")
            val ELECTRIC = EngineType("electric")
            val LPG = EngineType("lpg")
            val GASOLINE = EngineType("gasoline")
            val DIESEL = EngineType("diesel")
        }
    }

    /**
     * CarType class for FuelLevelStatus
     *
     *@property type (String) to indicate type of car.
     */
    @JvmInline
    @Serializable
    value class CarType(val type: String) {
        /**
         * Same set as the engine types plus HYBRID, which has no single engine of its own.
         */
        companion object {
            val HYBRID = CarType("hybrid")
            val CNG = CarType("cng")
            val ELECTRIC = CarType("electric")
            val LPG = CarType("lpg")
            val GASOLINE = CarType("gasoline")
            val DIESEL = CarType("diesel")
        }
    }
}
