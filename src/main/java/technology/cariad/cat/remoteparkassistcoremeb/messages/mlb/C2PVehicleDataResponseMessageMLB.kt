/*
 * Models the vehicle data response: a version triple plus four equipment flags inside a 141-byte
 * payload. toBytes writes the fields into a zeroed buffer, and Companion.create reads them back
 * using the same BitPacket constants, so the two only stay symmetric while they share that layout.
 * Only the first 36 bits carry data; every other bit is zero on encode and ignored on decode.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.mlb

import technology.cariad.cat.remoteparkassistcoremeb.messages.BitPacket
import technology.cariad.cat.remoteparkassistcoremeb.messages.C2PMessage
import technology.cariad.cat.remoteparkassistcoremeb.messages.C2PMessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.MessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getBool
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getUByte
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.setValue
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toBytes
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toUBytes

/**
 * Representation of a RPA vehicle data response sent by the vehicle
 */

data class C2PVehicleDataResponseMessageMLB(
    val majorVersion: UByte = 0u,
    val minorVersion: UByte = 0u,
    val patchVersion: UByte = 0u,
    val isSunroofEquipped: Boolean = false,
    val isElectricalVehicle: Boolean = false,
    val isHALEquipped: Boolean = false,
    val isLWBEquipped: Boolean = false
) : C2PMessage {
    /**
     * Routing data such as ID, address and length comes from the companion and is shared by all
     * instances.
     */
    override val definition: MessageDefinition = Companion

    override fun toBytes(): ByteArray {
        // All 141 bytes start at zero, and only bytes 0 to 4 are touched below, so the rest is
        // always sent as zero.
        val bytes = UByteArray(byteLength)
        bytes.setValue(majorVersion, VEHICLE_DATA_MAJOR)
        bytes.setValue(minorVersion, VEHICLE_DATA_MINOR)
        bytes.setValue(patchVersion, VEHICLE_DATA_PATCH)
        // Each Boolean takes a single bit. Sunroof, electric vehicle, HAL and LWB fill bits 32 to
        // 35 in that order, all within byte 4.
        bytes.setValue(isSunroofEquipped, VEHICLE_EQUIPPED_SUNROOF)
        bytes.setValue(isElectricalVehicle, VEHICLE_EQUIPPED_BEV_MLB)
        bytes.setValue(isHALEquipped, VEHICLE_EQUIPPED_HAL)
        bytes.setValue(isLWBEquipped, VEHICLE_EQUIPPED_LWB)
        return bytes.toBytes()
    }

    companion object : C2PMessageDefinition {
        override val messageID: Byte = 0x10
        override val address: Long = 0x56_45_48_01_01_00_00_00
        override val priority: Byte = 0x02
        override val requiresQueuing: Boolean = false
        override val byteLength: Int = 141

        // Payload
        private val VEHICLE_DATA_MAJOR = BitPacket(0, 8)
        private val VEHICLE_DATA_MINOR = BitPacket(8, 8)
        private val VEHICLE_DATA_PATCH = BitPacket(16, 8)

        /**
         * This 16-bit span covers bits 24 to 39, so it overlaps the four single-bit flags declared
         * after it; nothing here writes or reads it.
         */
        @Suppress("unused")
        private val VEHICLE_EQUIPPED_ACCESSORY = BitPacket(24, 16)
        private val VEHICLE_EQUIPPED_SUNROOF = BitPacket(32, 1)

        private val VEHICLE_EQUIPPED_BEV_MLB = BitPacket(33, 1)
        private val VEHICLE_EQUIPPED_HAL = BitPacket(34, 1)
        private val VEHICLE_EQUIPPED_LWB = BitPacket(35, 1)

        fun create(payload: ByteArray): C2PVehicleDataResponseMessageMLB? {
            // A payload of any length other than 141 bytes returns null. No other check is made,
            // so every bit pattern of the right length decodes.
            if (payload.size != byteLength) return null
            val bytes = payload.toUBytes()

            // Each flag is read from its own bit, and bits 24 to 31 are never inspected; for
            // example, a payload with a nonzero byte 3 decodes the same as one where it is zero.
            return C2PVehicleDataResponseMessageMLB(
                majorVersion = bytes.getUByte(VEHICLE_DATA_MAJOR),
                minorVersion = bytes.getUByte(VEHICLE_DATA_MINOR),
                patchVersion = bytes.getUByte(VEHICLE_DATA_PATCH),
                isSunroofEquipped = bytes.getBool(VEHICLE_EQUIPPED_SUNROOF),
                isElectricalVehicle = bytes.getBool(VEHICLE_EQUIPPED_BEV_MLB),
                isHALEquipped = bytes.getBool(VEHICLE_EQUIPPED_HAL),
                isLWBEquipped = bytes.getBool(VEHICLE_EQUIPPED_LWB),
            )
        }
    }

}
