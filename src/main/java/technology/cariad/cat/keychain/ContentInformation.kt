/*
 * Plain holder of one stored item: key string, Long id, optional version, IV and encrypted bytes.
 */
package technology.cariad.cat.keychain

class ContentInformation(
    val key: String,
    val keyId: Long,
    val version: Int?,
    val initializationVector: ByteArray,
    val encryptedContent: ByteArray
)
