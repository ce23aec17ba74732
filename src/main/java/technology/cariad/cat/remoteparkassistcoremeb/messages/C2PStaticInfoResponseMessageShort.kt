/*
 * Holds the major, minor and patch version of a static info response and converts it to and from
 * its payload bytes. create reads each version as one unsigned byte from consecutive 8-bit fields.
 * toBytes writes the versions back into a fresh buffer at the same positions. The companion object
 * serves as the message definition that supplies ID, address, priority and length.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages

import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getUByte
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.setValue
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toBytes
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toUBytes

/**
 * The constructor is private, so other code builds instances through create.
 */
data class C2PStaticInfoResponseMessageShort private constructor(
    val majorVersion: UByte = 0u,
    val minorVersion: UByte = 0u,
    val patchVersion: UByte = 0u
) : C2PMessage {

    override val definition: MessageDefinition = Companion

    companion object : C2PMessageDefinition {
        const val addressPPE: Long = 5931311078007898112L

        // Properties
        override val messageID: Byte = 0x20
        override val address: Long = 5931312177519525888L
        override val priority: Byte = 2
        /**
         * Four bytes, though the fields below map only bits 0 to 23.
         */
        override val byteLength: Int = 4
        override val requiresQueuing = false

        // All the bits are eight bit unsigned integer
        private val VERSION_MAJOR = BitPacket(0, 8)
        private val VERSION_MINOR = BitPacket(8, 8)
        private val VERSION_PATCH = BitPacket(16, 8)
        /**
         * Example: a payload starting 3, 1, 7 yields version 3.1.7.
         */
        fun create(payload: ByteArray): C2PStaticInfoResponseMessageShort? {
            // Shorter payloads give null. Longer ones are accepted, and bytes after the patch
            // field are ignored.
            if (payload.size < byteLength) return null
            val data = payload.toUBytes()
            return C2PStaticInfoResponseMessageShort(
                data.getUByte(VERSION_MAJOR),
                data.getUByte(VERSION_MINOR),
                data.getUByte(VERSION_PATCH)
            )
        }
    }

    override fun toBytes(): ByteArray {
        // New buffer of byteLength zeroed bytes that each field is written into at its bit
        // position.
        val data = UByteArray(byteLength)
        data.setValue(majorVersion, VERSION_MAJOR)
        data.setValue(minorVersion, VERSION_MINOR)
        data.setValue(patchVersion, VERSION_PATCH)
        return data.toBytes()
    }
}
