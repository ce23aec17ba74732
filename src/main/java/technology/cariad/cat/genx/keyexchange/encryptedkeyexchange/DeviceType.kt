/*
 * The device an encrypted key exchange is made for, identified to the vehicle by a 16-byte UUID.
 * The UUID here is derived from the entry's name, as no fixed value is given.
 */
package technology.cariad.cat.genx.keyexchange.encryptedkeyexchange

import java.nio.ByteBuffer
import java.util.UUID

enum class DeviceType {
    RSE;

    val uuid: ByteArray
        get() = UUID.nameUUIDFromBytes(name.toByteArray()).let {
            ByteBuffer.allocate(16).putLong(it.mostSignificantBits).putLong(it.leastSignificantBits).array()
        }
}
