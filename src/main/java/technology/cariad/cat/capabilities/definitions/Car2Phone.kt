/*
 * Declares the car2Phone capability identifier and a top-level Parameters extension that reads one
 * flag. The flag uses toBooleanStrictOrNull, which accepts only the exact lowercase "true" or
 * "false", so "True" or "1" yields null.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Parameters

object Car2Phone {

    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "car2Phone"
    }

}

/**
 * Reads the parameter as a strict boolean; null if it is missing or not "true"/"false".
 */
val Parameters<Car2Phone.Id>.isOnlinePairingExteriorAntennaAvailable: Boolean?
    get() = this["isOnlinePairingExteriorAntennaAvailable"]?.toBooleanStrictOrNull()
