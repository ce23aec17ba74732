/*
 * The result of a successful key exchange for one antenna: the local key pair used, the vehicle
 * antenna it belongs to, the vehicle's public signing key, both secrets and the beacon numbers.
 */
package technology.cariad.cat.genx

import technology.cariad.cat.genx.crypto.EdDSASigning

interface KeyExchangeInformation {
    val vehicleAntennaKeyPair: EdDSASigning.KeyPair
    val vin: String
    val vehicleAntennaIdentifier: VehicleAntenna.Identifier
    val remotePublicSigningKey: EdDSASigning.PublicKey
    val lamSecret: ByteArray
    val advertisementSecret: ByteArray
    val major: UShort
    val minor: UShort

    companion object
}
