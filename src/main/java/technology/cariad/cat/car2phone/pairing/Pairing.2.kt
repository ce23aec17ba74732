/*
 * Extension helpers over Pairing that report which antennas a pairing carries, copy a pairing
 * while keeping its Online or Offline variant, and check its stored remote credentials. Validity
 * flows from isPairingValid down to isAntennaInformationValid for each antenna that is present.
 */
package technology.cariad.cat.car2phone.pairing

import technology.cariad.cat.genx.Antenna
import technology.cariad.cat.lcclog.logWarn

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
