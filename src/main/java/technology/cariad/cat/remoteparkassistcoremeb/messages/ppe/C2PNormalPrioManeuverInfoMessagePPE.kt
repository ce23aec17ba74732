/*
 * Converts a fixed 7-byte C2P payload to and from a data class that describes the active parking
 * maneuver, the maneuver directions and types on offer, standstill conditions, drive readiness,
 * key, obstacle, remote function, progress and degradation state. The companion object holds the
 * message constants and one BitPacket per signal, each giving a start bit and a bit width. create
 * reads every signal through those packets, and toBytes writes them back through the same packets,
 * so both directions share one layout. Enum signals travel as ordinals, which makes the
 * declaration order of each enum part of the wire format. Decoding returns null instead of
 * throwing when the length is wrong or an enum index is out of range.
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
 * Message Information regarding selected/activated & available maneuvers and outputs if requested
 * signals were activated, Information regarding system internal states as response on user input
 */
data class C2PNormalPrioManeuverInfoMessagePPE(
    val parkingManeuverDirectionSideStatus: ParkingManeuverDirectionSideStatusPPE = ParkingManeuverDirectionSideStatusPPE.INIT,
    val parkingManeuverType: ParkingManeuverTypePPE = ParkingManeuverTypePPE.INIT,
    val customDriveAvailability: CustomDriveAvailabilityPPE = CustomDriveAvailabilityPPE.NOT_POSSIBLE,
    val parkingManeuverDirectionSideAvailability: ParkingManeuverDirectionSideAvailabilityPPE = ParkingManeuverDirectionSideAvailabilityPPE(),
    val parkingManeuverTypeAvailability: ParkingManeuverTypeAvailabilityPPE = ParkingManeuverTypeAvailabilityPPE(),
    val parkingReversibleAvailability: ParkingReversibleAvailabilityPPE = ParkingReversibleAvailabilityPPE.NOT_REVERSIBLE,
    val standStillStatus: StandStillStatusPPE = StandStillStatusPPE(),
    val driveReadinessRequestMode: DriveReadinessRequestModePPE = DriveReadinessRequestModePPE.INIT,
    val keyStatus: KeyStatusPPE = KeyStatusPPE.INIT,
    val obstacleDetectedStatus: ObstacleDetectedStatusPPE = ObstacleDetectedStatusPPE.NOT_DETECTED,
    val remoteFunctionStatus: RemoteFunctionStatusPPE = RemoteFunctionStatusPPE.NO_SYSTEM,
    val progressBar: Int = 0x7f,
    val degradationStatus: DegradationStatusPPE = DegradationStatusPPE.NONE
) : C2PMessage {
    /**
     * Constant values of [C2PNormalPrioManeuverInfoMessagePPE]
     */
    @Suppress("unused", "MemberVisibilityCanBePrivate")
    companion object : C2PMessageDefinition {
        /**
         * These constants are fixed per message type and shared by every instance through
         * definition. Of them, create and toBytes use only byteLength.
         */
        override val messageID: Byte = 0x22
        override val requiresQueuing: Boolean = false
        override val address: Long = 5931311086597832704
        override val priority: Byte = 2
        /**
         * Seven bytes give 56 bits. The highest packet, SM_DEGRADATION, starts at bit 52 with
         * width 3 and ends at bit 54, so bit 55 is never written. A new signal must fit into that
         * bit, or this length must grow, because both the size check in create and the buffer in
         * toBytes use this value.
         */
        override val byteLength: Int = 7

        /**
         * Current system state of Parking Maneuver direction side
         */
        private val SM_DIRECTION_SIDE_ACTIVE = BitPacket(0, 5)
        /**
         * Current system state of Parking Maneuver type
         */
        private val SM_MANEUVER_TYPE_ACTIVE = BitPacket(5, 3)
        /**
         * Custom Drive Availability in current situation
         */
        private val SM_CUSTOM_DRIVE_POSSIBLE = BitPacket(8, 1)
        /**
         * Specific, selectable Ident
         */
        private val SM_DIRECTION_SIDE_POSSIBLE_LEFT_FORWARD_PARKING_OUT = BitPacket(9, 1)
        /**
         * Specific, selectable Ident
         */
        private val SM_DIRECTION_SIDE_POSSIBLE_STRAIGHT_FORWARD_PARKING_OUT = BitPacket(10, 1)
        /**
         * Specific, selectable Ident
         */
        private val SM_DIRECTION_SIDE_POSSIBLE_RIGHT_FORWARD_PARKING_OUT = BitPacket(11, 1)
        /**
         * Specific, selectable Ident
         */
        private val SM_DIRECTION_SIDE_POSSIBLE_LEFT_BACKWARD_PARKING_OUT = BitPacket(12, 1)
        /**
         * Specific, selectable Ident
         */
        private val SM_DIRECTION_SIDE_POSSIBLE_STRAIGHT_BACKWARD_PARKING_OUT = BitPacket(13, 1)
        /**
         * Specific, selectable Ident
         */
        private val SM_DIRECTION_SIDE_POSSIBLE_RIGHT_BACKWARD_PARKING_OUT = BitPacket(14, 1)
        /**
         * Specific, selectable Ident
         */
        private val SM_DIRECTION_SIDE_POSSIBLE_LEFT_PARALLEL_PARKING_OUT = BitPacket(15, 1)
        /**
         * Specific, selectable Ident
         */
        private val SM_DIRECTION_SIDE_POSSIBLE_RIGHT_PARALLEL_PARKING_OUT = BitPacket(16, 1)
        /**
         * Specific, selectable Ident
         */
        private val SM_DIRECTION_SIDE_POSSIBLE_LEFT_FORWARD_PARKING_IN = BitPacket(17, 1)
        /**
         * Specific, selectable Ident
         */
        private val SM_DIRECTION_SIDE_POSSIBLE_STRAIGHT_FORWARD_PARKING_IN = BitPacket(18, 1)
        /**
         * Specific, selectable Ident
         */
        private val SM_DIRECTION_SIDE_POSSIBLE_RIGHT_FORWARD_PARKING_IN = BitPacket(19, 1)
        /**
         * Specific, selectable Ident
         */
        private val SM_DIRECTION_SIDE_POSSIBLE_LEFT_BACKWARD_PARKING_IN = BitPacket(20, 1)
        /**
         * Specific, selectable Ident
         */
        private val SM_DIRECTION_SIDE_POSSIBLE_STRAIGHT_BACKWARD_PARKING_IN = BitPacket(21, 1)
        /**
         * Specific, selectable Ident
         */
        private val SM_DIRECTION_SIDE_POSSIBLE_RIGHT_BACKWARD_PARKING_IN = BitPacket(22, 1)
        /**
         * Specific, selectable Ident
         */
        private val SM_DIRECTION_SIDE_POSSIBLE_LEFT_PARALLEL_PARKING_IN = BitPacket(23, 1)
        /**
         * Specific, selectable Ident
         */
        private val SM_DIRECTION_SIDE_POSSIBLE_RIGHT_PARALLEL_PARKING_IN = BitPacket(24, 1)
        /**
         * Specific, selectable Ident
         */
        private val SM_DIRECTION_SIDE_POSSIBLE_TRAINED_PARKING_OUT = BitPacket(25, 1)
        /**
         * Specific, selectable Ident
         */
        private val SM_DIRECTION_SIDE_POSSIBLE_TRAINED_PARKING_IN = BitPacket(26, 1)
        /**
         * Specific, selectable Ident
         */
        private val SM_MANEUVER_TYPE_POSSIBLE_PARALLEL = BitPacket(27, 1)
        /**
         * Specific, selectable Ident
         */
        private val SM_MANEUVER_TYPE_POSSIBLE_PERPENDICULAR = BitPacket(28, 1)
        /**
         * Specific, selectable Ident
         */
        private val SM_MANEUVER_TYPE_POSSIBLE_GARAGE = BitPacket(29, 1)
        /**
         * Specific, selectable Ident
         */
        private val SM_MANEUVER_TYPE_POSSIBLE_BASIC = BitPacket(30, 1)
        /**
         * Specific, selectable Ident
         */
        private val SM_MANEUVER_TYPE_POSSIBLE_TPA = BitPacket(31, 1)
        /**
         * Parking can be activated in situation with reversing
         */
        private val SM_REVERSING_POSSIBLE = BitPacket(32, 1)
        /**
         * Vehicle in standstill
         */
        private val SM_STANDSTILL_STANDSTILL = BitPacket(33, 1)
        /**
         * Handbrake at state released
         */
        private val SM_STANDSTILL_REQUEST_P_EPB = BitPacket(34, 1)
        /**
         * VMM is in parking mode
         */
        private val SM_STANDSTILL_VMM_STATUS_P = BitPacket(35, 1)
        /**
         * EPB is in electrical release mode
         */
        private val SM_STANDSTILL_VMM_STATUS_EPB = BitPacket(36, 1)
        /**
         * Transition mode to specify the request mode for the drive readiness to be established
         */
        private val SM_DRIVE_READINESS = BitPacket(37, 2)
        /**
         * Key status
         */
        private val SM_KEY_STATUS = BitPacket(39, 3)
        /**
         * Obstacle detection function currently detects an obstacle, which leads to an activation
         * possibility only in terms of obstacle mode
         */
        private val SM_OBSTACLE_DETECTED = BitPacket(42, 1)
        /**
         * Status of AVH remote function
         */
        private val SM_ST_ACV_REMOTE_FUNCTION = BitPacket(43, 2)
        /**
         * Signal bar (contains percentage value for staircase progress bar)
         */
        private val SM_PROGRESS_BAR = BitPacket(45, 7)
        /**
         *  Previous inactive faults, currently severity faults and staying at trained maneuver.
         */
        private val SM_DEGRADATION = BitPacket(52, 3)

        /**
         * Decodes a raw payload into a message, or returns null. For example, a 6-byte payload
         * fails the size check. A 7-byte payload whose 3-bit SM_MANEUVER_TYPE_ACTIVE field reads 7
         * yields null if ParkingManeuverTypePPE declares fewer than eight entries. Boolean flags
         * and progressBar are accepted for any bit pattern.
         */
        fun create(payload: ByteArray) : C2PNormalPrioManeuverInfoMessagePPE? {
            // An exact length is required, so a longer buffer with trailing bytes is rejected
            // rather than read partially.
            if (payload.size != byteLength) { return null }
            // getBool and getInt are called on the unsigned array, so the signed payload is
            // converted once here and every packet read below uses this one array.
            val bytes = payload.toUBytes()

            // The eighteen direction-side flags in bits 9 through 26 are gathered into one
            // availability object ahead of the constructor call. Each reads a single bit, so none
            // of them can make decoding fail.
            val parkingManeuverDirectionSideAvailability = ParkingManeuverDirectionSideAvailabilityPPE(
                isLeftForwardParkingOutAvailable = bytes.getBool(SM_DIRECTION_SIDE_POSSIBLE_LEFT_FORWARD_PARKING_OUT),
                isStraightForwardParkingOutAvailable = bytes.getBool(SM_DIRECTION_SIDE_POSSIBLE_STRAIGHT_FORWARD_PARKING_OUT),
                isRightForwardParkingOutAvailable = bytes.getBool(SM_DIRECTION_SIDE_POSSIBLE_RIGHT_FORWARD_PARKING_OUT),
                isLeftBackwardParkingOutAvailable = bytes.getBool(SM_DIRECTION_SIDE_POSSIBLE_LEFT_BACKWARD_PARKING_OUT),
                isStraightBackwardParkingOutAvailable = bytes.getBool(SM_DIRECTION_SIDE_POSSIBLE_STRAIGHT_BACKWARD_PARKING_OUT),
                isRightBackwardParkingOutAvailable = bytes.getBool(SM_DIRECTION_SIDE_POSSIBLE_RIGHT_BACKWARD_PARKING_OUT),
                isLeftParallelParkingOutAvailable = bytes.getBool(SM_DIRECTION_SIDE_POSSIBLE_LEFT_PARALLEL_PARKING_OUT),
                isRightParallelParkingOutAvailable = bytes.getBool(SM_DIRECTION_SIDE_POSSIBLE_RIGHT_PARALLEL_PARKING_OUT),
                isLeftForwardParkingInAvailable = bytes.getBool(SM_DIRECTION_SIDE_POSSIBLE_LEFT_FORWARD_PARKING_IN),
                isStraightForwardParkingInAvailable = bytes.getBool(SM_DIRECTION_SIDE_POSSIBLE_STRAIGHT_FORWARD_PARKING_IN),
                isRightForwardParkingInAvailable = bytes.getBool(SM_DIRECTION_SIDE_POSSIBLE_RIGHT_FORWARD_PARKING_IN),
                isLeftBackwardParkingInAvailable = bytes.getBool(SM_DIRECTION_SIDE_POSSIBLE_LEFT_BACKWARD_PARKING_IN),
                isStraightBackwardParkingInAvailable = bytes.getBool(SM_DIRECTION_SIDE_POSSIBLE_STRAIGHT_BACKWARD_PARKING_IN),
                isRightBackwardParkingInAvailable = bytes.getBool(SM_DIRECTION_SIDE_POSSIBLE_RIGHT_BACKWARD_PARKING_IN),
                isLeftParallelParkingInAvailable = bytes.getBool(SM_DIRECTION_SIDE_POSSIBLE_LEFT_PARALLEL_PARKING_IN),
                isRightParallelParkingInAvailable = bytes.getBool(SM_DIRECTION_SIDE_POSSIBLE_RIGHT_PARALLEL_PARKING_IN),
                isTrainedParkingOutAvailable = bytes.getBool(SM_DIRECTION_SIDE_POSSIBLE_TRAINED_PARKING_OUT),
                isTrainedParkingInAvailable = bytes.getBool(SM_DIRECTION_SIDE_POSSIBLE_TRAINED_PARKING_IN)
            )

            // Each enum signal is turned back from its index with entries.getOrNull, which gives
            // null for an index past the last entry. The elvis return null then leaves create at
            // once, so no partly decoded message is produced. The index equals the ordinal because
            // toBytes writes ordinals. For example, a KeyStatusPPE value with ordinal 2 is written
            // as 2 into the 3-bit SM_KEY_STATUS field and read back as entries[2]. progressBar is
            // the one multi-bit field taken as a raw number without a range check.
            return C2PNormalPrioManeuverInfoMessagePPE(
                parkingManeuverDirectionSideStatus = ParkingManeuverDirectionSideStatusPPE.entries.getOrNull(bytes.getInt(SM_DIRECTION_SIDE_ACTIVE)) ?: return null,
                parkingManeuverType = ParkingManeuverTypePPE.entries.getOrNull(bytes.getInt(SM_MANEUVER_TYPE_ACTIVE)) ?: return null,
                customDriveAvailability = CustomDriveAvailabilityPPE.entries.getOrNull(bytes.getInt(SM_CUSTOM_DRIVE_POSSIBLE)) ?: return null,
                parkingManeuverDirectionSideAvailability = parkingManeuverDirectionSideAvailability,
                parkingManeuverTypeAvailability = ParkingManeuverTypeAvailabilityPPE(
                    isParallelManeuverAvailable = bytes.getBool(SM_MANEUVER_TYPE_POSSIBLE_PARALLEL),
                    isPerpendicularManeuverAvailable = bytes.getBool(SM_MANEUVER_TYPE_POSSIBLE_PERPENDICULAR),
                    isGarageManeuverAvailable = bytes.getBool(SM_MANEUVER_TYPE_POSSIBLE_GARAGE),
                    isBasicManeuverAvailable = bytes.getBool(SM_MANEUVER_TYPE_POSSIBLE_BASIC),
                    isTPAManeuverAvailable = bytes.getBool(SM_MANEUVER_TYPE_POSSIBLE_TPA)
                ),
                parkingReversibleAvailability = ParkingReversibleAvailabilityPPE.entries.getOrNull(bytes.getInt(SM_REVERSING_POSSIBLE)) ?: return null,
                standStillStatus = StandStillStatusPPE(
                    standStill = bytes.getBool(SM_STANDSTILL_STANDSTILL),
                    request_P_EPB = bytes.getBool(SM_STANDSTILL_REQUEST_P_EPB),
                    vmm_P = bytes.getBool(SM_STANDSTILL_VMM_STATUS_P),
                    vmm_EPB = bytes.getBool(SM_STANDSTILL_VMM_STATUS_EPB)
                ),
                driveReadinessRequestMode = DriveReadinessRequestModePPE.entries.getOrNull(bytes.getInt(SM_DRIVE_READINESS)) ?: return null,
                keyStatus = KeyStatusPPE.entries.getOrNull(bytes.getInt(SM_KEY_STATUS)) ?: return null,
                obstacleDetectedStatus = ObstacleDetectedStatusPPE.entries.getOrNull(bytes.getInt(SM_OBSTACLE_DETECTED)) ?: return null,
                remoteFunctionStatus = RemoteFunctionStatusPPE.entries.getOrNull(bytes.getInt(SM_ST_ACV_REMOTE_FUNCTION)) ?: return null,
                progressBar = bytes.getInt(SM_PROGRESS_BAR),
                degradationStatus = DegradationStatusPPE.entries.getOrNull(bytes.getInt(SM_DEGRADATION)) ?: return null
            )
        }
    }

    /**
     * Returns the companion itself, so every instance exposes the same messageID, address,
     * priority and byteLength that create checks against.
     */
    override val definition: MessageDefinition = Companion

    /**
     * Mirrors create: each property is written into the same BitPacket that create reads it from,
     * so a change to one side of the layout must be made on the other as well.
     */
    override fun toBytes(): ByteArray {
        // A new UByteArray starts with every byte zero, so unwritten bits, such as bit 55, stay
        // zero. Write order does not matter, because the packets follow one another without
        // overlapping.
        val bytes = UByteArray(byteLength)

        // Enum values are stored by ordinal. SM_DIRECTION_SIDE_ACTIVE is 5 bits wide and can carry
        // ordinals 0 to 31; SM_MANEUVER_TYPE_ACTIVE is 3 bits and can carry 0 to 7. Reordering or
        // inserting enum entries changes the encoded numbers.
        bytes.setValue(parkingManeuverDirectionSideStatus.ordinal, SM_DIRECTION_SIDE_ACTIVE)
        bytes.setValue(parkingManeuverType.ordinal, SM_MANEUVER_TYPE_ACTIVE)
        // SM_CUSTOM_DRIVE_POSSIBLE is a single bit, so create can read back only
        // CustomDriveAvailabilityPPE entries with index 0 or 1.
        bytes.setValue(customDriveAvailability.ordinal, SM_CUSTOM_DRIVE_POSSIBLE)

        // The booleans go one per bit from bit 9 to bit 26, in the same order that create reads
        // them. Each property must stay paired with its own packet, because swapping two packets
        // here silently swaps two flags in the encoded bytes.
        bytes.setValue(parkingManeuverDirectionSideAvailability.isLeftForwardParkingOutAvailable, SM_DIRECTION_SIDE_POSSIBLE_LEFT_FORWARD_PARKING_OUT)
        bytes.setValue(parkingManeuverDirectionSideAvailability.isStraightForwardParkingOutAvailable, SM_DIRECTION_SIDE_POSSIBLE_STRAIGHT_FORWARD_PARKING_OUT)
        bytes.setValue(parkingManeuverDirectionSideAvailability.isRightForwardParkingOutAvailable, SM_DIRECTION_SIDE_POSSIBLE_RIGHT_FORWARD_PARKING_OUT)
        bytes.setValue(parkingManeuverDirectionSideAvailability.isLeftBackwardParkingOutAvailable, SM_DIRECTION_SIDE_POSSIBLE_LEFT_BACKWARD_PARKING_OUT)
        bytes.setValue(parkingManeuverDirectionSideAvailability.isStraightBackwardParkingOutAvailable, SM_DIRECTION_SIDE_POSSIBLE_STRAIGHT_BACKWARD_PARKING_OUT)
        bytes.setValue(parkingManeuverDirectionSideAvailability.isRightBackwardParkingOutAvailable, SM_DIRECTION_SIDE_POSSIBLE_RIGHT_BACKWARD_PARKING_OUT)
        bytes.setValue(parkingManeuverDirectionSideAvailability.isLeftParallelParkingOutAvailable, SM_DIRECTION_SIDE_POSSIBLE_LEFT_PARALLEL_PARKING_OUT)
        bytes.setValue(parkingManeuverDirectionSideAvailability.isRightParallelParkingOutAvailable, SM_DIRECTION_SIDE_POSSIBLE_RIGHT_PARALLEL_PARKING_OUT)
        bytes.setValue(parkingManeuverDirectionSideAvailability.isLeftForwardParkingInAvailable, SM_DIRECTION_SIDE_POSSIBLE_LEFT_FORWARD_PARKING_IN)
        bytes.setValue(parkingManeuverDirectionSideAvailability.isStraightForwardParkingInAvailable, SM_DIRECTION_SIDE_POSSIBLE_STRAIGHT_FORWARD_PARKING_IN)
        bytes.setValue(parkingManeuverDirectionSideAvailability.isRightForwardParkingInAvailable, SM_DIRECTION_SIDE_POSSIBLE_RIGHT_FORWARD_PARKING_IN)
        bytes.setValue(parkingManeuverDirectionSideAvailability.isLeftBackwardParkingInAvailable, SM_DIRECTION_SIDE_POSSIBLE_LEFT_BACKWARD_PARKING_IN)
        bytes.setValue(parkingManeuverDirectionSideAvailability.isStraightBackwardParkingInAvailable, SM_DIRECTION_SIDE_POSSIBLE_STRAIGHT_BACKWARD_PARKING_IN)
        bytes.setValue(parkingManeuverDirectionSideAvailability.isRightBackwardParkingInAvailable, SM_DIRECTION_SIDE_POSSIBLE_RIGHT_BACKWARD_PARKING_IN)
        bytes.setValue(parkingManeuverDirectionSideAvailability.isLeftParallelParkingInAvailable, SM_DIRECTION_SIDE_POSSIBLE_LEFT_PARALLEL_PARKING_IN)
        bytes.setValue(parkingManeuverDirectionSideAvailability.isRightParallelParkingInAvailable, SM_DIRECTION_SIDE_POSSIBLE_RIGHT_PARALLEL_PARKING_IN)
        bytes.setValue(parkingManeuverDirectionSideAvailability.isTrainedParkingOutAvailable, SM_DIRECTION_SIDE_POSSIBLE_TRAINED_PARKING_OUT)
        bytes.setValue(parkingManeuverDirectionSideAvailability.isTrainedParkingInAvailable, SM_DIRECTION_SIDE_POSSIBLE_TRAINED_PARKING_IN)

        // The five maneuver-type flags fill bits 27 to 31 and are read back by create into a new
        // ParkingManeuverTypeAvailabilityPPE with matching property names.
        bytes.setValue(parkingManeuverTypeAvailability.isParallelManeuverAvailable, SM_MANEUVER_TYPE_POSSIBLE_PARALLEL)
        bytes.setValue(parkingManeuverTypeAvailability.isPerpendicularManeuverAvailable, SM_MANEUVER_TYPE_POSSIBLE_PERPENDICULAR)
        bytes.setValue(parkingManeuverTypeAvailability.isGarageManeuverAvailable, SM_MANEUVER_TYPE_POSSIBLE_GARAGE)
        bytes.setValue(parkingManeuverTypeAvailability.isBasicManeuverAvailable, SM_MANEUVER_TYPE_POSSIBLE_BASIC)
        bytes.setValue(parkingManeuverTypeAvailability.isTPAManeuverAvailable, SM_MANEUVER_TYPE_POSSIBLE_TPA)

        // SM_REVERSING_POSSIBLE is one bit, like SM_OBSTACLE_DETECTED below, so these two enums
        // are decoded only through indices 0 and 1.
        bytes.setValue(parkingReversibleAvailability.ordinal, SM_REVERSING_POSSIBLE)
        // The four standstill flags occupy bits 33 to 36 and are copied directly from the
        // StandStillStatusPPE booleans, with no combined status derived from them.
        bytes.setValue(standStillStatus.standStill, SM_STANDSTILL_STANDSTILL)
        bytes.setValue(standStillStatus.request_P_EPB, SM_STANDSTILL_REQUEST_P_EPB)
        bytes.setValue(standStillStatus.vmm_P, SM_STANDSTILL_VMM_STATUS_P)
        bytes.setValue(standStillStatus.vmm_EPB, SM_STANDSTILL_VMM_STATUS_EPB)

        // Drive readiness and remote function status use 2-bit fields that hold 0 to 3, and key
        // status uses a 3-bit field that holds 0 to 7. On decode, an index that fits the field but
        // lies past the enum's last entry makes create return null.
        bytes.setValue(driveReadinessRequestMode.ordinal, SM_DRIVE_READINESS)
        bytes.setValue(keyStatus.ordinal, SM_KEY_STATUS)
        bytes.setValue(obstacleDetectedStatus.ordinal, SM_OBSTACLE_DETECTED)
        bytes.setValue(remoteFunctionStatus.ordinal, SM_ST_ACV_REMOTE_FUNCTION)

        // progressBar is written as a plain integer into a 7-bit field with range 0 to 127. The
        // constructor default, 0x7f, is 127, the largest value the field can hold. create reads it
        // back without checking its range.
        bytes.setValue(progressBar, SM_PROGRESS_BAR)
        // Degradation fills bits 52 to 54 and is the last signal in the layout.
        bytes.setValue(degradationStatus.ordinal, SM_DEGRADATION)

        // Converts the unsigned buffer back to the signed ByteArray that toBytes must return. Its
        // length equals byteLength, which matches the exact-size check in create.
        return bytes.toBytes()
    }
}
