/*
 * Encodes and decodes an eight-byte vehicle status message. toBytes packs each property into a
 * zeroed buffer at the bit position given by a companion BitPacket. create reads the same packets
 * back out of a payload to rebuild the object. The companion supplies both the message metadata
 * returned through definition and the bit layout, so the two directions stay symmetric only while
 * each property uses the same packet in both. Three derived flags summarize doors, windows and
 * locking for internal callers.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.meb

import technology.cariad.cat.remoteparkassistcoremeb.messages.WindowStatus.Companion.toWindowStatus
import technology.cariad.cat.remoteparkassistcoremeb.messages.BitPacket
import technology.cariad.cat.remoteparkassistcoremeb.messages.C2PMessage
import technology.cariad.cat.remoteparkassistcoremeb.messages.C2PMessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.MessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.WindowStatus
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getBool
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getInt
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.setValue
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toBytes
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toUBytes

/**
 * Normal Priority C2P Vehicle Info Message (0x23)
 *
 * Contains various vehicle metadata relating to doors, windows, and the vehicle's parking state.
 */
data class C2PNormalPrioVehicleInfoMessageMEB(
    val isCentralLockingInternalActive: Boolean = false,
    val isCentralLockingExternalActive: Boolean = false,
    val isDoorOpenDriverSideFront: Boolean = false,
    val isDoorOpenPassengerSideFront: Boolean = false,
    val isDoorOpenDriverSideRear: Boolean = false,
    val isDoorOpenPassengerSideRear: Boolean = false,
    val isTrunkOpen: Boolean = false,
    val isBluetoothRequired: Boolean = false,
    val isKeyAvailable: Boolean = false,
    val isDoorOpen: Boolean = false,
    val isTrailerDetected: Boolean = false,
    val isSensorDirty: Boolean = false,
    val isGearLevelCorrect: Boolean = false,
    val activeRemoteSystem: ActiveRemoteSystemMEB = ActiveRemoteSystemMEB.INIT,
    val activeControlElement: ActiveControlElementMEB = ActiveControlElementMEB.INIT,
    val windowStatusDriverSideFront: WindowStatus = WindowStatus.Closed(),
    val windowStatusPassengerSideFront: WindowStatus = WindowStatus.Closed(),
    val windowStatusDriverSideRear: WindowStatus = WindowStatus.Closed(),
    val windowStatusPassengerSideRear: WindowStatus = WindowStatus.Closed(),
    val sunroofOpeningPercentage: WindowStatus = WindowStatus.Closed(),
    val sunroofMode: SunroofModeMEB = SunroofModeMEB.Sliding
) : C2PMessage {
    /**
     * Points at the companion object, so every instance reports the same ID, priority, address and
     * length.
     */
    override val definition: MessageDefinition = Companion

    /**
     * True when any of the four doors, the trunk, or the separate isDoorOpen flag is set; windows
     * are not considered here.
     */
    internal val hasOpenDoorsOrFlaps: Boolean
        get() {
            return (isDoorOpenDriverSideFront || isDoorOpenPassengerSideFront
                    || isDoorOpenDriverSideRear || isDoorOpenPassengerSideRear || isTrunkOpen || isDoorOpen)
        }

    /**
     * Counts the sunroof as a window: any of the five WindowStatus values being an Open instance
     * makes this true, whatever percentage it carries.
     */
    internal val hasOpenWindows: Boolean
        get() {
            return (windowStatusDriverSideFront is WindowStatus.Open || windowStatusDriverSideRear is WindowStatus.Open
                    || windowStatusPassengerSideFront is WindowStatus.Open || windowStatusPassengerSideRear is WindowStatus.Open || sunroofOpeningPercentage is WindowStatus.Open)
        }

    /**
     * Requires both that nothing checked by hasOpenDoorsOrFlaps is open and that at least one
     * central-locking flag is active; open windows do not affect it. For example, external locking
     * active with isTrunkOpen set gives false, while internal locking active with everything
     * closed gives true.
     */
    internal val isVehicleLocked: Boolean
        get() {
            return (!hasOpenDoorsOrFlaps
                    && (isCentralLockingExternalActive || isCentralLockingInternalActive))
        }

    override fun toBytes(): ByteArray {
        // Sized from the companion's byteLength, so the buffer is always 8 bytes and starts as all
        // zeros.
        val data = UByteArray(byteLength)
        data.setValue(isCentralLockingInternalActive, ZV_CENTRAL_LOCKING_INTERNAL)
        data.setValue(isCentralLockingExternalActive, ZV_CENTRAL_LOCKING_EXTERNAL)
        data.setValue(isDoorOpenDriverSideFront, ZV_FT_OPEN)
        data.setValue(isDoorOpenPassengerSideFront, ZV_BT_OPEN)
        data.setValue(isDoorOpenDriverSideRear, ZV_HFS_OPEN)
        data.setValue(isDoorOpenPassengerSideRear, ZV_HBFS_OPEN)
        data.setValue(isTrunkOpen, ZV_HD_OPEN)
        data.setValue(isBluetoothRequired, PARKING_BT_REQUIRED)
        data.setValue(isKeyAvailable, PARKING_SM_KEY)
        data.setValue(isDoorOpen, PARKING_SM_DOORS)
        data.setValue(isTrailerDetected, PARKING_SM_TRAILER)
        data.setValue(isSensorDirty, PARKING_SM_SENSOR)
        data.setValue(isGearLevelCorrect, PARKING_SM_GEAR_LEVEL)
        // Enums go on the wire as their ordinal, so reordering the entries of
        // ActiveRemoteSystemMEB, ActiveControlElementMEB or SunroofModeMEB changes the encoding
        // and what create decodes.
        data.setValue(activeRemoteSystem.ordinal, PARKING_SM_ACTIVE_REMOTE_SYSTEM)
        data.setValue(activeControlElement.ordinal, PARKING_ACTIVE_CONTROL_ELEMENT)
        // Window states are written through originalValue, the number that create later passes
        // back into WindowStatus.toWindowStatus.
        data.setValue(windowStatusDriverSideFront.originalValue, FT_FH_OEFFNUNG)
        data.setValue(windowStatusPassengerSideFront.originalValue, BT_FH_OEFFNUNG)
        data.setValue(windowStatusDriverSideRear.originalValue, HFS_FH_OEFFNUNG)
        data.setValue(windowStatusPassengerSideRear.originalValue, HBFS_FH_OEFFNUNG)
        data.setValue(sunroofOpeningPercentage.originalValue, MD1_POSITION)
        data.setValue(sunroofMode.ordinal, MD1_LAGE)
        return data.toBytes()
    }

    companion object : C2PMessageDefinition {
        override val messageID = 35.toByte()
        override val requiresQueuing: Boolean = false
        override val priority = 3.toByte()
        override val address = 5931312194699395072
        /**
         * Used both to size the toBytes buffer and as the exact payload length that create
         * accepts.
         */
        override val byteLength = 8

        /**
         * Each packet's first argument plus its second equals the next packet's first argument (13
         * + 2 = 15, 17 + 8 = 25, 49 + 7 = 56). The fields therefore sit back to back, and the last
         * one ends at 57, leaving the top bits of the 64 covered by no packet.
         */
        private val ZV_CENTRAL_LOCKING_INTERNAL = BitPacket(0, 1)
        private val ZV_CENTRAL_LOCKING_EXTERNAL = BitPacket(1, 1)
        private val ZV_FT_OPEN = BitPacket(2, 1)
        private val ZV_BT_OPEN = BitPacket(3, 1)
        private val ZV_HFS_OPEN = BitPacket(4, 1)
        private val ZV_HBFS_OPEN = BitPacket(5, 1)
        private val ZV_HD_OPEN = BitPacket(6, 1)
        private val PARKING_BT_REQUIRED = BitPacket(7, 1)
        private val PARKING_SM_KEY = BitPacket(8, 1)
        private val PARKING_SM_DOORS = BitPacket(9, 1)
        private val PARKING_SM_TRAILER = BitPacket(10, 1)
        private val PARKING_SM_SENSOR = BitPacket(11, 1)
        private val PARKING_SM_GEAR_LEVEL = BitPacket(12, 1)
        private val PARKING_SM_ACTIVE_REMOTE_SYSTEM = BitPacket(13, 2)
        private val PARKING_ACTIVE_CONTROL_ELEMENT = BitPacket(15, 2)
        /**
         * The passenger-front window is laid out before the driver-front one, while toBytes writes
         * the driver side first. Each property is tied to its packet by name, so layout order and
         * call order need not match.
         */
        private val BT_FH_OEFFNUNG = BitPacket(17, 8)
        private val FT_FH_OEFFNUNG = BitPacket(25, 8)
        private val HBFS_FH_OEFFNUNG = BitPacket(33, 8)
        private val HFS_FH_OEFFNUNG = BitPacket(41, 8)
        /**
         * Seven bits hold raw values 0 to 127 for the sunroof position, one bit fewer than each
         * side window.
         */
        private val MD1_POSITION = BitPacket(49, 7)
        private val MD1_LAGE = BitPacket(56, 1)

        /**
         * Returns null for any payload that is not exactly 8 bytes long, so an empty array also
         * yields null rather than a default message.
         */
        fun create(payload: ByteArray): C2PNormalPrioVehicleInfoMessageMEB? {
            if (payload.size != byteLength) return null
            val data = payload.toUBytes()
            // Each property is read from the same packet toBytes wrote it to. The 2-bit and 1-bit
            // enum fields are turned back into entries by using the raw number as the index. Only
            // the sunroof position passes 100 as a second argument to toWindowStatus.
            return C2PNormalPrioVehicleInfoMessageMEB(
                isCentralLockingInternalActive = data.getBool(ZV_CENTRAL_LOCKING_INTERNAL),
                isCentralLockingExternalActive = data.getBool(ZV_CENTRAL_LOCKING_EXTERNAL),
                isDoorOpenDriverSideFront = data.getBool(ZV_FT_OPEN),
                isDoorOpenPassengerSideFront = data.getBool(ZV_BT_OPEN),
                isDoorOpenDriverSideRear = data.getBool(ZV_HFS_OPEN),
                isDoorOpenPassengerSideRear = data.getBool(ZV_HBFS_OPEN),
                isTrunkOpen = data.getBool(ZV_HD_OPEN),
                isBluetoothRequired = data.getBool(PARKING_BT_REQUIRED),
                isKeyAvailable = data.getBool(PARKING_SM_KEY),
                isDoorOpen = data.getBool(PARKING_SM_DOORS),
                isTrailerDetected = data.getBool(PARKING_SM_TRAILER),
                isSensorDirty = data.getBool(PARKING_SM_SENSOR),
                isGearLevelCorrect = data.getBool(PARKING_SM_GEAR_LEVEL),
                activeRemoteSystem = ActiveRemoteSystemMEB.entries[data.getInt(PARKING_SM_ACTIVE_REMOTE_SYSTEM)],
                activeControlElement = ActiveControlElementMEB.entries[data.getInt(PARKING_ACTIVE_CONTROL_ELEMENT)],
                windowStatusDriverSideFront = data.getInt(FT_FH_OEFFNUNG).toWindowStatus(),
                windowStatusPassengerSideFront = data.getInt(BT_FH_OEFFNUNG).toWindowStatus(),
                windowStatusDriverSideRear = data.getInt(HFS_FH_OEFFNUNG).toWindowStatus(),
                windowStatusPassengerSideRear = data.getInt(HBFS_FH_OEFFNUNG).toWindowStatus(),
                sunroofOpeningPercentage = (data.getInt(MD1_POSITION)).toWindowStatus(100),
                sunroofMode = SunroofModeMEB.entries[data.getInt(MD1_LAGE)]
            )
        }
    }
}
