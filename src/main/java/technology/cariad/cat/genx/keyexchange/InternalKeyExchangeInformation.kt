/*
 * Bundles what a key exchange with one vehicle antenna needs and exposes it through
 * KeyExchangeInformation. The public constructor fills every field from a scanned QRCode, the
 * chosen antenna and the local signing key pair. The primary constructor is private, so instances
 * can only be built from a QRCode. toString renders the vehicle identifier, key, secrets and
 * major/minor values for logging.
 */
package technology.cariad.cat.genx.keyexchange

import technology.cariad.cat.genx.Antenna
import technology.cariad.cat.genx.KeyExchangeInformation
import technology.cariad.cat.genx.QRCode
import technology.cariad.cat.genx.VehicleAntenna
import technology.cariad.cat.genx.crypto.EdDSASigning

/**
 * Contains all necessary information for key exchange.
 *
 * @property vehicleAntennaKeyPair the [EdDSASigning.KeyPair] used to perform
 * key exchange with this vehicle antenna.
 * @property vin the VIN of the vehicle.
 * @property vehicleAntennaIdentifier the [VehicleAntenna.Identifier] of the
 * vehicle antenna.
 * @property remotePublicSigningKey the [EdDSASigning.PublicKey] of the vehicle this
 * vehicle antenna is part of.
 * @property lamSecret the local transceiver secret for this vehicle
 * @property advertisementSecret the remote transceiver secret for this vehicle
 * @property major the major value for this vehicle
 * @property minor the minor value for this vehicle
 */
internal class InternalKeyExchangeInformation internal constructor(
    override val vehicleAntennaKeyPair: EdDSASigning.KeyPair,
    override val vin: String,
    override val vehicleAntennaIdentifier: VehicleAntenna.Identifier,
    override val remotePublicSigningKey: EdDSASigning.PublicKey,
    override val lamSecret: ByteArray,
    override val advertisementSecret: ByteArray,
    override val major: UShort,
    override val minor: UShort,
) : KeyExchangeInformation {
    /**
     * The VIN is used twice, as vin and inside the Identifier built with antenna, so the two
     * always agree. The QR code's localTransceiverSecret becomes lamSecret, and its
     * remoteTransceiverSecret becomes advertisementSecret.
     */
    constructor(
        qrCode: QRCode,
        antenna: Antenna,
        keyPair: EdDSASigning.KeyPair,
    ) : this(
        vehicleAntennaKeyPair = keyPair,
        vin = qrCode.vin,
        vehicleAntennaIdentifier = VehicleAntenna.Identifier(qrCode.vin, antenna),
        remotePublicSigningKey = qrCode.remotePublicSigningKey,
        lamSecret = qrCode.localTransceiverSecret,
        advertisementSecret = qrCode.remoteTransceiverSecret,
        major = qrCode.major,
        minor = qrCode.minor
    )

    /**
     * ByteArray.toHexString is an experimental stdlib API, so the opt-in is required.
     */
    @OptIn(ExperimentalStdlibApi::class)
    override fun toString(): String {
        // The key pair and the bare vin are not printed; the VIN appears only through the
        // identifier, while both secrets are printed as hex.
        return "KeyExchangeInformation(" +
            "vehicleIdentifier='${this.vehicleAntennaIdentifier}', " +
            "remotePublicSigningKey=${this.remotePublicSigningKey}, " +
            "localTransceiverSecret=${this.lamSecret.toHexString()}, " +
            "remoteTransceiverSecret=${this.advertisementSecret.toHexString()}, " +
            "major=${this.major}, " +
            "minor=${this.minor})"
    }
}
