/*
 * Defines the encryption contract used in key exchange: encrypt and decrypt report failure through
 * Result rather than throwing, and the initialization vector defaults to empty. The nested
 * interfaces are marker subtypes with no members of their own.
 */
package technology.cariad.cat.genx.keyexchange.encryptedkeyexchange

sealed interface KeyExchangeEncryptionCredentials {
    fun encrypt(data: ByteArray, initializationVector: ByteArray = byteArrayOf()): Result<ByteArray>
    fun decrypt(data: ByteArray, initializationVector: ByteArray = byteArrayOf()): Result<ByteArray>

    interface VKMS : KeyExchangeEncryptionCredentials
    interface RSE_DIAGNOSIS : KeyExchangeEncryptionCredentials
}
