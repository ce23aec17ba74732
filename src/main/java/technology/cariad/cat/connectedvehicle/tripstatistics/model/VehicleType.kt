/*
 * Wraps a vehicle type string in an inline value class that kotlinx.serialization reads and writes
 * as the bare string, with shared constants for the known kinds.
 */
package technology.cariad.cat.connectedvehicle.tripstatistics.model

import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

/**
 * This models the distinct types of vehicles.
 */
@Serializable
@JvmInline
value class VehicleType(val rawValue: String) {

    /**
     * Any string still builds a VehicleType, so unlisted values decode too; equality with these
     * constants compares rawValue.
     */
    companion object {
        /**
         * A hybrid vehicle, represented by the string `"hybrid"`.
         */
        val hybridType = VehicleType("hybrid")

        /**
         * An electric vehicle, represented by the string `"electric"`.
         */
        val electricType = VehicleType("electric")
        /**
         * A gas vehicle, represented by the string `"gas"`.
         */
        val gasType = VehicleType("gas")
        /**
         * A fuel vehicle, represented by the string `"fuel"`.
         */
        val fuelType = VehicleType("fuel")
    }
}
