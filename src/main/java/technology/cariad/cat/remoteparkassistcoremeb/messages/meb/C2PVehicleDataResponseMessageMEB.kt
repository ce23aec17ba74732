/*
 * Decodes and encodes a fixed 141-byte vehicle data response. The companion's create unpacks a
 * payload into this data class, and toBytes packs the fields back using the same BitPacket layout.
 * The companion also serves as the message definition, supplying the ID, address, priority, length
 * and no-queuing flag, which instance code reaches through definition.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.meb

import technology.cariad.cat.remoteparkassistcoremeb.messages.BitPacket
import technology.cariad.cat.remoteparkassistcoremeb.messages.C2PMessage
import technology.cariad.cat.remoteparkassistcoremeb.messages.C2PMessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.MessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getBool
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getUByte
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.setValue
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toBytes
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toUBytes

data class C2PVehicleDataResponseMessageMEB(
    val majorVersion: UByte = 0u,
    val minorVersion: UByte = 0u,
    val patchVersion: UByte  = 0u,
    val isSunroofEquipped: Boolean = false,
    val isElectricalVehicle: Boolean = false,
    val isHALEquipped: Boolean = false,
    val isLWBEquipped: Boolean = false
): C2PMessage {

    companion object : C2PMessageDefinition {
        override val requiresQueuing: Boolean = false
        override val messageID = 16.toByte()
        override val address = 6216454029803782144L
        override val priority = 2.toByte()
        override val byteLength = 141

        /**
         * The three version numbers take consecutive one-byte packets, and the equipment flags
         * take one-bit packets.
         */
        private val VEHICLE_DATA_MAJOR = BitPacket(0, 8)
        private val VEHICLE_DATA_MINOR = BitPacket(8, 8)
        private val VEHICLE_DATA_PATCH = BitPacket(16, 8)
        private val VEHICLE_EQUIPPED_ACCESSORY = BitPacket(24, 16)
        private val VEHICLE_EQUIPPED_SUNROOF = BitPacket(32, 1)
        private val VEHICLE_EQUIPPED_HAL = BitPacket(34, 1)
        private val VEHICLE_EQUIPPED_LWB = BitPacket(35, 1)
        private val VEHICLE_EQUIPPED_BEV_MEB = BitPacket(36, 1)

        /**
         * Returns null unless the payload is exactly byteLength bytes, so a 140- or 142-byte
         * payload yields no message. Bits outside the packets read below are ignored.
         */
        fun create(payload: ByteArray): C2PVehicleDataResponseMessageMEB? {
            if(payload.size != byteLength){
                return null
            }
            val bytes = payload.toUBytes()

            return C2PVehicleDataResponseMessageMEB(
                majorVersion = bytes.getUByte(VEHICLE_DATA_MAJOR),
                minorVersion = bytes.getUByte(VEHICLE_DATA_MINOR),
                patchVersion = bytes.getUByte(VEHICLE_DATA_PATCH),
                isSunroofEquipped = bytes.getBool(VEHICLE_EQUIPPED_SUNROOF),
                isElectricalVehicle = bytes.getBool(VEHICLE_EQUIPPED_BEV_MEB),
                isHALEquipped = bytes.getBool(VEHICLE_EQUIPPED_HAL),
                isLWBEquipped = bytes.getBool(VEHICLE_EQUIPPED_LWB)
            )
        }
    }

    /**
     * Points each instance at the companion, so callers can read messageID, address and byteLength
     * from a message value.
     */
    override val definition: MessageDefinition = Companion

    override fun toBytes(): ByteArray {
        // Starts from a zero-filled array of byteLength bytes, so every bit not written below
        // stays 0 and the result always has the length create accepts.
        val bytes = UByteArray(byteLength)
        bytes.setValue(majorVersion, VEHICLE_DATA_MAJOR)
        bytes.setValue(minorVersion, VEHICLE_DATA_MINOR)
        bytes.setValue(patchVersion, VEHICLE_DATA_PATCH)
        // The flag packets overlap neither each other nor the version bytes, so the order of these
        // writes does not change the result.
        bytes.setValue(isSunroofEquipped, VEHICLE_EQUIPPED_SUNROOF)
        bytes.setValue(isElectricalVehicle, VEHICLE_EQUIPPED_BEV_MEB)
        bytes.setValue(isHALEquipped, VEHICLE_EQUIPPED_HAL)
        bytes.setValue(isLWBEquipped, VEHICLE_EQUIPPED_LWB)

        return bytes.toBytes()
    }
}
