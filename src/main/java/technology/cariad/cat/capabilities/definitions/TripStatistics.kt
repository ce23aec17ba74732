/*
 * Declares the trip statistics capability: a singleton identifier with raw value "tripStatistics",
 * serialized through the shared Capability.IdentifierSerializer, and the raw values of the six
 * operation identifiers grouped under it.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Operation

object TripStatistics {
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "tripStatistics"

    }

    /**
     * Each value is computed once, when Operations is first accessed.
     */
    object Operations {
        internal val getTripdataCyclicOperation = Operation.Identifier("getTripdataCyclic").rawValue
        internal val getTripdataCyclicLastOperation =
            Operation.Identifier("getTripdataCyclicLast").rawValue
        internal val getTripdataLongtermLastOperation =
            Operation.Identifier("getTripdataLongtermLast").rawValue
        internal val getTripdataShorttermLastOperation =
            Operation.Identifier("getTripdataShorttermLast").rawValue
        internal val getTripdataLongtermOperation =
            Operation.Identifier("getTripdataLongterm").rawValue
        internal val getTripdataShorttermOperation =
            Operation.Identifier("getTripdataShortterm").rawValue
    }
}
