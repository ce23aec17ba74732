/*
 * Persistence contract for pairings and the EdDSA signing key pair. The load methods return
 * nullable results, so callers must handle null.
 */
package technology.cariad.cat.car2phone.pairing

import technology.cariad.cat.genx.crypto.EdDSASigning

internal interface PairingManagerStorage {

    fun savePairings(pairings: Set<Pairing>): Unit

    fun removePairings(pairings: Set<Pairing>): Unit

    fun loadPairings(): Set<Pairing>?

    fun clear(): Unit

    fun loadOfflinePairings(): Set<Pairing>?

    fun saveKeyPair(keyPair: EdDSASigning.KeyPair): Unit

    fun loadKeyPair(): EdDSASigning.KeyPair?
}
