/*
 * Maps a raw key-type byte to the EncryptionKeyType entry with that cgxEncryptionKeyType value,
 * falling back to VKMS when no entry matches.
 */
@file:JvmName("EncryptionKeyTypeKt")

package technology.cariad.cat.genx.keyexchange.encryptedkeyexchange

internal fun Byte.getEncryptionKeyType(): EncryptionKeyType {
    val rawValue = this

    val keyType = EncryptionKeyType.entries
        .associateBy { it.cgxEncryptionKeyType }
        .getOrDefault(rawValue, EncryptionKeyType.VKMS)

    return keyType
}
