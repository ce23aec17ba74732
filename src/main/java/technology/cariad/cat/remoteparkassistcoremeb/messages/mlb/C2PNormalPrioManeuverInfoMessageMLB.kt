/*
 * Models a fixed nine-byte message carrying parking status, cover and window positions,
 * central-locking flags and door-open flags, all packed as bit fields. The companion's create
 * turns a raw payload into an instance, and toBytes writes an instance back using the same
 * BitPacket table, so both directions share one layout. The companion also acts as the message
 * definition that every instance exposes. Derived properties fold the raw flags into open-doors,
 * open-windows and locked summaries for use inside the module.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.mlb

import technology.cariad.cat.remoteparkassistcoremeb.messages.WindowStatus.Companion.toWindowStatus
import technology.cariad.cat.remoteparkassistcoremeb.messages.BitPacket
import technology.cariad.cat.remoteparkassistcoremeb.messages.C2PMessage
import technology.cariad.cat.remoteparkassistcoremeb.messages.C2PMessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.MessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.WindowStatus
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getBool
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getInt
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getUByte
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.setValue
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toBytes
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toUBytes

/**
 * Every field defaults to an initial, closed, zero or false value, so a no-argument instance
 * encodes to nine zero bytes apart from whatever originalValue WindowStatus.Closed() carries.
 */
data class C2PNormalPrioManeuverInfoMessageMLB(

    val parkingSideStatus: ParkingSideStatusMLB = ParkingSideStatusMLB.INIT,
    val parkingScenarioStatus: ParkingScenarioStatusMLB = ParkingScenarioStatusMLB.INIT,
    val parkingManeuverStatus: ParkingManeuverStatusMLB = ParkingManeuverStatusMLB.INIT,
    val parkingDirectionStatus: ParkingDirectionStatusMLB = ParkingDirectionStatusMLB.INIT,
    val parkingReversibleStatus: ParkingReversibleStatusMLB = ParkingReversibleStatusMLB.NOT_REVERSIBLE,

    val windowStatusMultifunctionCover: WindowStatus = WindowStatus.Closed(),
    val multifunctionCoverLocation: UByte = 0u,
    val slidePopTopLocation: UByte = 0u,
    val windowStatusSlidePopTop: WindowStatus = WindowStatus.Closed(),
    val windowStatusPassengerSideFront: WindowStatus = WindowStatus.Closed(),
    val windowStatusDriverSideFront: WindowStatus = WindowStatus.Closed(),
    val windowStatusPassengerSideRear: WindowStatus = WindowStatus.Closed(),
    val windowStatusDriverSideRear: WindowStatus = WindowStatus.Closed(),

    val isCentralLockingInternalActive: Boolean = false,
    val isCentralLockingExternalActive: Boolean = false,

    val isDoorOpenDriverSideFront: Boolean = false,
    val isDoorOpenPassengerSideFront: Boolean = false,
    val isDoorOpenDriverSideRear: Boolean = false,
    val isDoorOpenPassengerSideRear: Boolean = false,
    val isDoorOpenTrunk: Boolean = false,
    val isDoorOpenHood: Boolean = false,

    ) : C2PMessage {

    /**
     * Holds the message metadata and the bit layout used by both create and toBytes, so any layout
     * change here affects decoding and encoding at once.
     */
    companion object : C2PMessageDefinition {
        override val requiresQueuing: Boolean = false
        override val messageID = 0x22.toByte()
        override val address = 0x5250410201000000L
        override val priority: Byte = 0x03
        /**
         * Create rejects any payload whose size differs from this, and toBytes always allocates
         * exactly this many bytes.
         */
        override val byteLength = 9

        /**
         * The packets sit back to back: each start equals the previous start plus its width, so
         * 0+2 gives 2, 2+3 gives 5, and so on up to bit 66. A changed width must shift every later
         * start.
         */
        private val PARKING_SIDE = BitPacket(0, 2)
        private val PARKING_SCENARIO = BitPacket(2, 3)
        private val PARKING_MANEUVER = BitPacket(5, 2)
        private val PARKING_DIRECTION = BitPacket(7, 2)
        private val PARKING_REVERSIBLE = BitPacket(9, 1)

        /**
         * Location and position are interleaved, with the cover position before its location flag
         * but the pop-top location before its position, so the order in create and toBytes must
         * follow the constructor and not this listing.
         */
        private val MD1_POSITION = BitPacket(10, 7)
        private val MD1_LOCATION = BitPacket(17, 1)
        private val SAD2_COVER_LOCATION = BitPacket(18, 1)
        private val SAD2_COVER_POSITION = BitPacket(19, 7)

        /**
         * Each aperture is a full 8-bit value read through toWindowStatus without the extra
         * argument that the two cover positions pass.
         */
        private val BT_FH_APERTURE = BitPacket(26, 8)
        private val FT_FH_APERTURE = BitPacket(34, 8)
        private val HBFS_FH_APERTURE = BitPacket(42, 8)
        private val HFS_FH_APERTURE = BitPacket(50, 8)

        private val ZV_CENTRAL_LOCKING_INTERNAL = BitPacket(58, 1)
        private val ZV_CENTRAL_LOCKING_EXTERNAL = BitPacket(59, 1)

        /**
         * The last packet ends at bit 66, leaving bits 66 to 71 of the ninth byte unused; toBytes
         * leaves them zero.
         */
        private val ZV_FT_OPEN = BitPacket(60, 1)
        private val ZV_BT_OPEN = BitPacket(61, 1)
        private val ZV_HFS_OPEN = BitPacket(62, 1)
        private val ZV_HBFS_OPEN = BitPacket(63, 1)
        private val ZV_HD_OPEN = BitPacket(64, 1)
        private val BCM1_MH_SWITCH = BitPacket(65, 1)

        /**
         * Returns null only for a wrong payload length. Every other check is left to the indexing
         * and conversion calls below.
         */
        fun create(payload: ByteArray): C2PNormalPrioManeuverInfoMessageMLB? {
            if (payload.size != byteLength)
                return null

            // The conversion helpers read from unsigned bytes, so the signed payload is converted
            // once before any field is read.
            val bytes = payload.toUBytes()

            // Arguments are positional and must match the constructor order: BT maps to passenger
            // front, FT to driver front, HBFS to passenger rear, HFS to driver rear, and
            // BCM1_MH_SWITCH to the hood flag. Each enum index taken from the payload must be
            // below that enum's entry count, because entries[...] throws otherwise. For example, a
            // 3-bit scenario value of 7 needs at least eight entries.
            return C2PNormalPrioManeuverInfoMessageMLB(
                ParkingSideStatusMLB.entries[bytes.getInt(PARKING_SIDE)],
                ParkingScenarioStatusMLB.entries[bytes.getInt(PARKING_SCENARIO)],
                ParkingManeuverStatusMLB.entries[bytes.getInt(PARKING_MANEUVER)],
                ParkingDirectionStatusMLB.entries[bytes.getInt(PARKING_DIRECTION)],
                ParkingReversibleStatusMLB.entries[bytes.getInt(PARKING_REVERSIBLE)],

                (bytes.getInt(MD1_POSITION)).toWindowStatus(100),
                bytes.getUByte(MD1_LOCATION),
                bytes.getUByte(SAD2_COVER_LOCATION),
                (bytes.getInt(SAD2_COVER_POSITION)).toWindowStatus(100),

                bytes.getInt(BT_FH_APERTURE).toWindowStatus(),
                bytes.getInt(FT_FH_APERTURE).toWindowStatus(),
                bytes.getInt(HBFS_FH_APERTURE).toWindowStatus(),
                bytes.getInt(HFS_FH_APERTURE).toWindowStatus(),

                bytes.getBool(ZV_CENTRAL_LOCKING_INTERNAL),
                bytes.getBool(ZV_CENTRAL_LOCKING_EXTERNAL),

                bytes.getBool(ZV_FT_OPEN),
                bytes.getBool(ZV_BT_OPEN),
                bytes.getBool(ZV_HFS_OPEN),
                bytes.getBool(ZV_HBFS_OPEN),
                bytes.getBool(ZV_HD_OPEN),
                bytes.getBool(BCM1_MH_SWITCH),
            )
        }
    }

    /**
     * Points the instance at the companion so callers read ID, address, priority and length
     * without a separate lookup.
     */
    override val definition: MessageDefinition = Companion

    /**
     * True when either locking source reports active.
     */
    private val isCentralLockingActive: Boolean get() = isCentralLockingInternalActive || isCentralLockingExternalActive

    /**
     * The roof counts as closed only when both location bytes are zero and neither cover status is
     * Open. A nonzero location alone, such as 1 with a Closed status, makes it not closed.
     */
    private val isSunroofClosed: Boolean
        get() = multifunctionCoverLocation == 0u.toUByte() &&
                windowStatusMultifunctionCover !is WindowStatus.Open &&
                slidePopTopLocation == 0u.toUByte() &&
                windowStatusSlidePopTop !is WindowStatus.Open

    internal val hasOpenDoors: Boolean
        get() = isDoorOpenDriverSideFront ||
                isDoorOpenPassengerSideFront ||
                isDoorOpenDriverSideRear ||
                isDoorOpenPassengerSideRear ||
                isDoorOpenTrunk ||
                isDoorOpenHood

    /**
     * An open sunroof or cover counts as an open window here, through the negated isSunroofClosed.
     */
    internal val hasOpenWindows: Boolean
        get() = (windowStatusDriverSideFront is WindowStatus.Open ||
                windowStatusDriverSideRear is WindowStatus.Open ||
                windowStatusPassengerSideFront is WindowStatus.Open ||
                windowStatusPassengerSideRear is WindowStatus.Open ||
                !isSunroofClosed)

    /**
     * Open doors override locking. With external locking true and the trunk flag set, hasOpenDoors
     * is true, so this returns false.
     */
    internal val isVehicleLocked: Boolean
        get() = !this.hasOpenDoors && isCentralLockingActive

    /**
     * Writes each field into the packet that create reads it from, using enum ordinals and
     * WindowStatus.originalValue, so decoding the result should give back the same field values.
     */
    override fun toBytes(): ByteArray {
        // Starts zero-filled, so fields that are never set stay zero.
        val byteArray = UByteArray(byteLength)

        byteArray.setValue(parkingSideStatus.ordinal ,PARKING_SIDE)
        byteArray.setValue(parkingScenarioStatus.ordinal, PARKING_SCENARIO)
        byteArray.setValue(parkingManeuverStatus.ordinal, PARKING_MANEUVER)
        byteArray.setValue(parkingDirectionStatus.ordinal, PARKING_DIRECTION)
        byteArray.setValue(parkingReversibleStatus.ordinal, PARKING_REVERSIBLE)

        byteArray.setValue(windowStatusMultifunctionCover.originalValue, MD1_POSITION)
        byteArray.setValue(multifunctionCoverLocation, MD1_LOCATION)
        byteArray.setValue(slidePopTopLocation, SAD2_COVER_LOCATION)
        byteArray.setValue(windowStatusSlidePopTop.originalValue, SAD2_COVER_POSITION)

        byteArray.setValue(windowStatusPassengerSideFront.originalValue, BT_FH_APERTURE)
        byteArray.setValue(windowStatusDriverSideFront.originalValue, FT_FH_APERTURE)
        byteArray.setValue(windowStatusPassengerSideRear.originalValue, HBFS_FH_APERTURE)
        byteArray.setValue(windowStatusDriverSideRear.originalValue, HFS_FH_APERTURE)

        byteArray.setValue(isCentralLockingInternalActive, ZV_CENTRAL_LOCKING_INTERNAL)
        byteArray.setValue(isCentralLockingExternalActive, ZV_CENTRAL_LOCKING_EXTERNAL)

        byteArray.setValue(isDoorOpenDriverSideFront, ZV_FT_OPEN)
        byteArray.setValue(isDoorOpenPassengerSideFront, ZV_BT_OPEN)
        byteArray.setValue(isDoorOpenDriverSideRear, ZV_HFS_OPEN)
        byteArray.setValue(isDoorOpenPassengerSideRear, ZV_HBFS_OPEN)
        byteArray.setValue(isDoorOpenTrunk, ZV_HD_OPEN)
        byteArray.setValue(isDoorOpenHood, BCM1_MH_SWITCH)

        // Converts back to signed bytes to match the payload type that create accepts.
        return byteArray.toBytes()
    }
}
