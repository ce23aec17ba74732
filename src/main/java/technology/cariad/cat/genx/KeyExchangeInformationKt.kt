/*
 * Adds a factory for KeyExchangeInformation backed by InternalKeyExchangeInformation, and derives
 * RemoteCredentials from its remote signing key and secrets.
 */
@file:JvmName("KeyExchangeInformationKt")

package technology.cariad.cat.genx

import technology.cariad.cat.genx.crypto.EdDSASigning
import technology.cariad.cat.genx.crypto.RemoteCredentials
import technology.cariad.cat.genx.keyexchange.InternalKeyExchangeInformation

fun KeyExchangeInformation.Companion.invoke(qrCode: QRCode, antenna: Antenna, keyPair: EdDSASigning.KeyPair): KeyExchangeInformation =
    InternalKeyExchangeInformation(
        qrCode = qrCode,
        antenna = antenna,
        keyPair = keyPair
    )

/**
 * A new RemoteCredentials is built on every read, passing the public signing key, lamSecret and
 * advertisementSecret straight through.
 */
val KeyExchangeInformation.remoteCredentials: RemoteCredentials get() = RemoteCredentials(
    publicKey = this.remotePublicSigningKey,
    lamSecret = this.lamSecret,
    advertisementSecret = this.advertisementSecret
)
