/*
 * A serializable value holding a remote public key and two secret byte arrays, whose equality,
 * hash and text come from the arrays' contents.
 */
package technology.cariad.cat.genx.crypto

import kotlinx.serialization.Serializable

@Serializable
data class RemoteCredentials(
    val publicKey: EdDSASigning.PublicKey,
    val advertisementSecret: ByteArray,
    val lamSecret: ByteArray
) {
    /**
     * The arrays are compared by content, not by reference, and only an exact RemoteCredentials
     * class can be equal.
     */
    override fun equals(other: Any?) = if (this === other) true else {
        when (other?.javaClass) {
            RemoteCredentials::class.java -> {
                other as RemoteCredentials
                val keysAreEqual = publicKey == other.publicKey
                keysAreEqual && advertisementSecret.contentEquals(other.advertisementSecret) && lamSecret.contentEquals(other.lamSecret)
            }
            else -> {
                false
            }
        }
    }

    /**
     * Combines the three hashes as (key*31 + adv)*31 + lam, matching equals; for example, hashes
     * 1, 2 and 3 give 33*31+3 = 1026.
     */
    override fun hashCode() = ((publicKey.hashCode().times(31).plus(advertisementSecret.contentHashCode()).times(31)).plus(lamSecret.contentHashCode()))

    @OptIn(ExperimentalStdlibApi::class)
    override fun toString(): String {
        // Each array is printed as hexadecimal by the experimental toHexString, which is why the
        // opt-in is needed.
        return "${javaClass.simpleName}(" +
                "publicKey=${publicKey}, " +
                "advertisementSecret=${advertisementSecret.toHexString()}, " +
                "lamSecret=${lamSecret.toHexString()})"
    }
}
