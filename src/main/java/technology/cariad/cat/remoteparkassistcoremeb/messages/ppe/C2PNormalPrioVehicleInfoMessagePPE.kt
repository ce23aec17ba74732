/*
 * Converts the PPE car-to-phone vehicle info message (two bytes) to and from its fields: whether
 * the car is electric, its doors, flaps, windows, locks and sunroof, whether comfort closing of the
 * windows is possible, and the charger plug unlocking status. Each flag takes one bit; the enum
 * travels as its ordinal, and create refuses a payload of another length or a value past the
 * enum's last entry.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.ppe

import technology.cariad.cat.remoteparkassistcoremeb.messages.BitPacket
import technology.cariad.cat.remoteparkassistcoremeb.messages.C2PMessage
import technology.cariad.cat.remoteparkassistcoremeb.messages.C2PMessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.MessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getBool
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getInt
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.setValue
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toBytes
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toUBytes

/**
 * Eight Booleans and one enum, defaulting to false and OFF. The two bytes carry nothing else.
 */
data class C2PNormalPrioVehicleInfoMessagePPE(
    val isElectricalVehicle: Boolean = false,
    val hasOpenDoorsOrFlaps: Boolean = false,
    val isVehicleLocked: Boolean = false,
    val isHavingDoorsError: Boolean = false,
    val hasOpenWindows: Boolean = false,
    val isComfortClosingPossible: Boolean = false,
    val isSafeLockActive: Boolean = false,
    val isSunroofAvailable: Boolean = false,
    val acPlugUnlocking: HVLMStatusPPE = HVLMStatusPPE.OFF
) : C2PMessage {

    override val definition: MessageDefinition = Companion

    /**
     * Writes each flag into its one-bit slot and acPlugUnlocking's ordinal into bits 8 and 9 of a
     * zeroed two-byte array. Bits 10 to 15 are never written and stay zero.
     */
    override fun toBytes(): ByteArray {
        val bytes = UByteArray(byteLength)
        bytes.setValue(isElectricalVehicle, ELECTRICAL_VEHICLE)
        bytes.setValue(hasOpenDoorsOrFlaps, OPEN_DOORS_OR_FLAPS)
        bytes.setValue(isVehicleLocked, VEHICLE_LOCKED)
        bytes.setValue(isHavingDoorsError, DOORS_ERROR)
        bytes.setValue(hasOpenWindows, OPEN_WINDOWS)
        bytes.setValue(isComfortClosingPossible, COMFORT_CLOSING_POSSIBLE)
        bytes.setValue(isSafeLockActive, SAFE_LOCK_ACTIVE)
        bytes.setValue(isSunroofAvailable, SUNROOF_AVAILABLE)
        bytes.setValue(acPlugUnlocking.ordinal, AC_PLUG_UNLOCKING)
        return bytes.toBytes()
    }

    companion object : C2PMessageDefinition {
        /**
         * Same message ID as the MLB trajectory message, but a different address and a priority of
         * 3.
         */
        override val messageID: Byte = 0x24
        override val address: Long = 0x5250400401000000
        override val priority: Byte = 3
        override val requiresQueuing: Boolean = false
        /**
         * Sixteen bits are available and ten are used: eight flags plus the two-bit plug field.
         */
        override val byteLength: Int = 2

        /**
         * Bits 0 to 7 hold the eight flags in declaration order, one bit each, and
         * AC_PLUG_UNLOCKING starts right after them.
         */
        private val ELECTRICAL_VEHICLE = BitPacket(0, 1)
        private val OPEN_DOORS_OR_FLAPS = BitPacket(1, 1)
        private val VEHICLE_LOCKED = BitPacket(2, 1)
        private val DOORS_ERROR = BitPacket(3, 1)
        private val OPEN_WINDOWS = BitPacket(4, 1)
        private val COMFORT_CLOSING_POSSIBLE = BitPacket(5, 1)
        private val SAFE_LOCK_ACTIVE = BitPacket(6, 1)
        private val SUNROOF_AVAILABLE = BitPacket(7, 1)
        private val AC_PLUG_UNLOCKING = BitPacket(8, 2)

        /**
         * Returns null unless exactly two bytes arrive. The plug field can read 0 to 3, but
         * HVLMStatusPPE has two entries: 0 gives OFF and 1 gives ON. A 2 or 3 makes getOrNull
         * return null, and ?: return null turns that into a null result for the whole message. The
         * flags themselves cannot fail.
         */
        fun create(payload: ByteArray): C2PNormalPrioVehicleInfoMessagePPE? {
            if (payload.size != byteLength) return null
            val bytes = payload.toUBytes()
            return C2PNormalPrioVehicleInfoMessagePPE(
                isElectricalVehicle = bytes.getBool(ELECTRICAL_VEHICLE),
                hasOpenDoorsOrFlaps = bytes.getBool(OPEN_DOORS_OR_FLAPS),
                isVehicleLocked = bytes.getBool(VEHICLE_LOCKED),
                isHavingDoorsError = bytes.getBool(DOORS_ERROR),
                hasOpenWindows = bytes.getBool(OPEN_WINDOWS),
                isComfortClosingPossible = bytes.getBool(COMFORT_CLOSING_POSSIBLE),
                isSafeLockActive = bytes.getBool(SAFE_LOCK_ACTIVE),
                isSunroofAvailable = bytes.getBool(SUNROOF_AVAILABLE),
                acPlugUnlocking = HVLMStatusPPE.entries.getOrNull(bytes.getInt(AC_PLUG_UNLOCKING)) ?: return null
            )
        }
    }
}
