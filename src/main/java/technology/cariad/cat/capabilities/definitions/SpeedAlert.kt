/*
 * Groups the speed alert capability identifier with the four operation identifiers used against
 * it. The identifier object serializes via the shared capability serializer. The operation names
 * each pair a verb prefix (get, post, put, delete) with the resource name, and deletion targets a
 * single alert by ID.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Operation

/**
 * The Operations vals are plain vals rather than const because each holds an Operation.Identifier
 * instance, built once when Operations is first accessed.
 */
@Suppress("CanSealedSubClassBeObject", "PropertyName", "unused")
object SpeedAlert {

    /**
     * Identifier for the speed alert capability.
     */
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        const val identifier = "speedAlert"
        override val rawValue = identifier
    }

    /**
     * Operation identifiers for the speed alert capability.
     */
    object Operations {

        /**
         * Read speed alerts.
         */
        val alertsSpeedRead = Operation.Identifier("getAlertsSpeed")

        /**
         * Create a speed alert.
         */
        val alertsSpeedCreate = Operation.Identifier("postAlertsSpeed")

        /**
         * Update a speed alert.
         */
        val alertsSpeedUpdate = Operation.Identifier("putAlertsSpeed")

        /**
         * Delete a speed alert by ID.
         */
        val alertsSpeedDelete = Operation.Identifier("deleteAlertsSpeedByID")
    }
}
