/*
 * Store for session credentials that the native core saves after a connection and asks for again
 * on the next one, keyed by local and remote identifier and the transport's byte.
 */
package technology.cariad.cat.genx.crypto

abstract class CredentialStore {
    abstract fun retrieveSessionCredentials(
        localIdentifier: ByteArray,
        remoteIdentifier: ByteArray,
        cgxTransportType: Byte,
    ): SessionCredentials?

    /**
     * Returns a raw CoreGenXStatus value.
     */
    abstract fun storeSessionCredentials(
        sessionCredentialsEntry: SessionCredentials,
        cgxTransportType: Byte,
    ): Int
}
