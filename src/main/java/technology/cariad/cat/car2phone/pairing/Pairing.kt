/*
 * Models a vehicle pairing as a serializable sealed interface with two variants, Offline and
 * Online. Each variant carries a VIN plus optional credentials and beacon identifiers for an inner
 * and an outer antenna. The companion factories build each variant with a fixed antenna
 * combination, while the primary constructors accept any combination, including both antennas
 * absent.
 */
/*
 * Extension helpers over Pairing that report which antennas a pairing carries, copy a pairing
 * while keeping its Online or Offline variant, and check its stored remote credentials. Validity
 * flows from isPairingValid down to isAntennaInformationValid for each antenna that is present.
 */
package technology.cariad.cat.car2phone.pairing

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.genx.Antenna
import technology.cariad.cat.genx.crypto.RemoteCredentials
import technology.cariad.cat.lcclog.logWarn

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

/**
 * True only when both the inner and the outer antenna information are non-null.
 */
public val Pairing.hasBothAntennas: Boolean
    get() = hasAntenna(Antenna.INNER) && hasAntenna(Antenna.OUTER)

/**
 * Keeps the subtype, so an Online pairing stays Online and an Offline one stays Offline. Each
 * default is the current value, so copy(vin = "X") changes only the vin. Passing null for an
 * antenna clears it.
 */
public fun Pairing.copy(
    vin: String = this.vin,
    innerAntennaInformation: Pairing.AntennaInformation? = this.innerAntennaInformation,
    outerAntennaInformation: Pairing.AntennaInformation? = this.outerAntennaInformation
): Pairing = when (this) {
    is Pairing.Online -> Pairing.Online(
        vin = vin,
        innerAntennaInformation = innerAntennaInformation,
        outerAntennaInformation = outerAntennaInformation
    )

    is Pairing.Offline -> Pairing.Offline(
        vin = vin,
        innerAntennaInformation = innerAntennaInformation,
        outerAntennaInformation = outerAntennaInformation
    )
}

/**
 * An antenna counts as present exactly when its information is non-null. The when has no else
 * branch, so it must cover every Antenna value.
 */
internal fun Pairing.hasAntenna(antenna: Antenna): Boolean {
    return when (antenna) {
        Antenna.INNER -> innerAntennaInformation != null
        Antenna.OUTER -> outerAntennaInformation != null
    }
}

/**
 * The three checks run in order: publicKey, then advertisementSecret, then lamSecret. The first
 * array with no non-zero byte logs a warning and returns false, and the later arrays are not
 * checked. An empty array also fails, because any returns false on it.
 */
internal fun Pairing.AntennaInformation.isAntennaInformationValid() : Boolean {

    // The messages are lambdas, so their strings are built only if logWarn invokes them.
    val describeInvalidPublicKey =  { "isValid(): $this is not valid due to invalid publicKey: ${remoteCredentials.publicKey}" }
    val describeInvalidAdvertisementSecret =  { "isValid(): $this is not valid due to invalid advertisementSecret: ${remoteCredentials.advertisementSecret}" }
    val describeInvalidLamSecret =  { "isValid(): $this is not valid due to invalid lamSecret: ${remoteCredentials.lamSecret}" }

    if (remoteCredentials.publicKey.rawValue.any { it != 0.toByte() }.not()) {
        logWarn("Car2PhonePairing", null, describeInvalidPublicKey)
        return false
    }

    if (remoteCredentials.advertisementSecret.any { it != 0.toByte() }.not()) {
        logWarn("Car2PhonePairing", null, describeInvalidAdvertisementSecret)
        return false
    }

    if (remoteCredentials.lamSecret.any { it != 0.toByte() }.not()) {
        logWarn("Car2PhonePairing", null, describeInvalidLamSecret)
        return false
    }

    return true
}

/**
 * Both pairings must carry the inner antenna. If one has it and the other does not, the result is
 * false.
 */
@Suppress("IDENTITY_SENSITIVE_OPERATIONS")
internal fun bothHaveInnerAntenna(first: Pairing, second: Pairing): Boolean = first.hasAntenna(Antenna.INNER) && second.hasAntenna(Antenna.INNER)

/**
 * This is the same rule as for the inner antenna, applied to the outer antenna.
 */
@Suppress("IDENTITY_SENSITIVE_OPERATIONS")
internal fun bothHaveOuterAntenna(first: Pairing, second: Pairing): Boolean = first.hasAntenna(Antenna.OUTER) && second.hasAntenna(Antenna.OUTER)

/**
 * A missing antenna counts as valid through the ?: true fallback. A pairing with inner information
 * that passes and no outer information is therefore valid, and so is a pairing with no antennas at
 * all.
 */
internal fun Pairing.isPairingValid(): Boolean {
    return (innerAntennaInformation?.isAntennaInformationValid() ?: true) && (outerAntennaInformation?.isAntennaInformationValid() ?: true)
}
