/*
 * The kinds of encryption credentials an encrypted key exchange can use, with the byte the native
 * core uses for each.
 */
package technology.cariad.cat.genx.keyexchange.encryptedkeyexchange

enum class EncryptionKeyType(val cgxEncryptionKeyType: Byte) {
    VKMS(0),
    RSE_DIAGNOSIS(1),
}
