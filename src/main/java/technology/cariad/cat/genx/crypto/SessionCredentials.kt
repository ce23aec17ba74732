/*
 * A serializable value holding both sides' identifiers and nonces plus the shared session key,
 * whose equality, hash and string form use array contents.
 */
package technology.cariad.cat.genx.crypto

import kotlinx.serialization.Serializable

@Serializable
data class SessionCredentials(
    val localIdentifier: ByteArray,
    val remoteIdentifier: ByteArray,
    val sharedSessionKey: ByteArray,
    val localNonce: ByteArray,
    val remoteNonce: ByteArray
) {
    /**
     * Returns true at once for the same object; otherwise only an exact SessionCredentials class
     * qualifies, and all five arrays must match element by element.
     */
    override fun equals(other: Any?) = if (this === other) true else {
        when (other?.javaClass) {
            SessionCredentials::class.java -> {
                other as SessionCredentials
                localIdentifier.contentEquals(other.localIdentifier) &&
                        remoteIdentifier.contentEquals(other.remoteIdentifier) &&
                        sharedSessionKey.contentEquals(other.sharedSessionKey) &&
                        localNonce.contentEquals(other.localNonce) &&
                        remoteNonce.contentEquals(other.remoteNonce)
            }
            else -> false
        }
    }

    override fun hashCode(): Int {
        // Folds the five content hashes in field order as h*31 + next, matching equals; hashes 1,
        // 0, 0, 0, 0 give 31^4 = 923521.
        return localIdentifier.contentHashCode()
            .times(31).plus(remoteIdentifier.contentHashCode())
            .times(31).plus(sharedSessionKey.contentHashCode())
            .times(31).plus(localNonce.contentHashCode())
            .times(31).plus(remoteNonce.contentHashCode())
    }

    override fun toString(): String {
        // Prints each array's elements in bracket form, such as [1, 2], rather than the array's
        // identity.
        return "${javaClass.simpleName}(" +
                "localIdentifier=${localIdentifier.contentToString()}, " +
                "remoteIdentifier=${remoteIdentifier.contentToString()}, " +
                "sharedSessionKey=${sharedSessionKey.contentToString()}, " +
                "localNonce=${localNonce.contentToString()}, " +
                "remoteNonce=${remoteNonce.contentToString()})"
    }

}
