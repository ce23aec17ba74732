/*
 * Models a vehicle pairing as a serializable sealed interface with two variants, Offline and
 * Online. Each variant carries a VIN plus optional credentials and beacon identifiers for an inner
 * and an outer antenna. The companion factories build each variant with a fixed antenna
 * combination, while the primary constructors accept any combination, including both antennas
 * absent.
 */
package technology.cariad.cat.car2phone.pairing

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.genx.crypto.RemoteCredentials

/**
 * A pairing for a vehicle, holding the antenna information of the inner and/or outer antenna.
 */
@Serializable
sealed interface Pairing {

    val vin: String

    val innerAntennaInformation: AntennaInformation?

    val outerAntennaInformation: AntennaInformation?

    @Serializable
    data class AntennaInformation(
        val remoteCredentials: RemoteCredentials,
        val beaconMajor: UShort,
        val beaconMinor: UShort,
    )

    /**
     * When a Pairing is serialized polymorphically with kotlinx.serialization, the SerialName
     * value becomes the class discriminator, so renaming it changes the stored form.
     */
    @Serializable
    @SerialName("PairingV1.Offline")
    data class Offline(
        override val vin: String,
        override val innerAntennaInformation: AntennaInformation?,
        override val outerAntennaInformation: AntennaInformation?,
    ) : Pairing {

        companion object {

            /**
             * Sets only the inner antenna and leaves the outer one null.
             */
            fun ofInner(
                vin: String,
                antennaInformation: AntennaInformation
            ) = Offline(
                vin = vin,
                innerAntennaInformation = antennaInformation,
                outerAntennaInformation = null
            )

            /**
             * Works like ofInner, but sets only the outer antenna.
             */
            fun ofOuter(
                vin: String,
                antennaInformation: AntennaInformation
            ) = Offline(
                vin = vin,
                innerAntennaInformation = null,
                outerAntennaInformation = antennaInformation
            )
        }
    }

    @Serializable
    @SerialName("PairingV1.Online")
    data class Online(
        override val vin: String,
        override val innerAntennaInformation: AntennaInformation?,
        override val outerAntennaInformation: AntennaInformation?,
    ) : Pairing {

        companion object {

            /**
             * Both parameters are non-null, so a pairing built here always has both antennas.
             */
            fun create(
                vin: String,
                innerAntennaInformation: AntennaInformation,
                outerAntennaInformation: AntennaInformation,
            ) = Online(
                vin = vin,
                innerAntennaInformation = innerAntennaInformation,
                outerAntennaInformation = outerAntennaInformation,
            )

            /**
             * Builds an Online pairing with only the outer antenna; Online has no inner-only
             * factory.
             */
            fun ofOuter(
                vin: String,
                antennaInformation: AntennaInformation,
            ) = Online(
                vin = vin,
                innerAntennaInformation = null,
                outerAntennaInformation = antennaInformation,
            )
        }
    }

    /**
     * This companion is empty, but it lets other code declare extension functions on
     * Pairing.Companion.
     */
    companion object
}
