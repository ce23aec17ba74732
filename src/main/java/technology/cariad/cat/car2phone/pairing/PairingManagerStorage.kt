/*
 * Persistence contract for local (QR) and provider pairings and the local EdDSA signing key pair;
 * a key pair that was never stored restores as null.
 */
package technology.cariad.cat.car2phone.pairing

import technology.cariad.cat.genx.crypto.EdDSASigning

internal interface PairingManagerStorage {

    fun storeProviderPairings(pairings: Set<Pairing>)

    fun storeLocalPairings(pairing: Set<Pairing>)

    fun restoreProviderPairings(): Set<Pairing>

    fun restoreLocalPairings(): Set<Pairing>

    fun clear()

    fun restoreLocalKeyPair(): EdDSASigning.KeyPair?

    fun storeLocalKeyPair(keyPair: EdDSASigning.KeyPair)
}
