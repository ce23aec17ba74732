/*
 * Defines one fixed-size message of 122 bytes that carries a short trajectory header and twenty
 * point slots, each holding an X position, a Y position and a tangent, packed into a bit stream.
 * Encoding goes through toBytes, which zero-fills a buffer and writes each property into the bit
 * range given by a private BitPacket constant in the companion. Decoding goes through create,
 * which checks the payload length and reads the same constants back into a new instance. The
 * companion is also the message definition, so every instance reports the same address, priority,
 * ID and length. Instances are immutable, and equality and hashing cover every property.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.ppe

import technology.cariad.cat.remoteparkassistcoremeb.messages.BitPacket
import technology.cariad.cat.remoteparkassistcoremeb.messages.C2PMessage
import technology.cariad.cat.remoteparkassistcoremeb.messages.C2PMessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.MessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getInt
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.setValue
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toBytes
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toUBytes

/**
 * Immutable value for one trajectory message. All twenty point slots are always present and
 * default to 0, so a sender that fills fewer points leaves the rest zeroed rather than absent.
 * parkingTrajNumberPoints is a separate field and nothing here checks it against how many slots
 * are non-zero. The header fields are narrow: the transaction id gets 4 bits and the point count 5
 * bits, while every point value is typed Int but gets 16 bits on the wire, as set by the BitPacket
 * constants in the companion.
 */
data class C2PNormalPrioTrajectoryInfoPPE(
    val parkingTrajTransId: Int = 0,
    val parkingTrajNumberPoints: Int = 0,
    val parkingTrajLatestMove: TrajectoryLastMovePPE = TrajectoryLastMovePPE.TARGET_POINT,
    val parkingTrajP0PosX: Int = 0,
    val parkingTrajP0PosY: Int = 0,
    val parkingTrajP0Tan: Int = 0,
    val parkingTrajP1PosX: Int = 0,
    val parkingTrajP1PosY: Int = 0,
    val parkingTrajP1Tan: Int = 0,
    val parkingTrajP2PosX: Int = 0,
    val parkingTrajP2PosY: Int = 0,
    val parkingTrajP2Tan: Int = 0,
    val parkingTrajP3PosX: Int = 0,
    val parkingTrajP3PosY: Int = 0,
    val parkingTrajP3Tan: Int = 0,
    val parkingTrajP4PosX: Int = 0,
    val parkingTrajP4PosY: Int = 0,
    val parkingTrajP4Tan: Int = 0,
    val parkingTrajP5PosX: Int = 0,
    val parkingTrajP5PosY: Int = 0,
    val parkingTrajP5Tan: Int = 0,
    val parkingTrajP6PosX: Int = 0,
    val parkingTrajP6PosY: Int = 0,
    val parkingTrajP6Tan: Int = 0,
    val parkingTrajP7PosX: Int = 0,
    val parkingTrajP7PosY: Int = 0,
    val parkingTrajP7Tan: Int = 0,
    val parkingTrajP8PosX: Int = 0,
    val parkingTrajP8PosY: Int = 0,
    val parkingTrajP8Tan: Int = 0,
    val parkingTrajP9PosX: Int = 0,
    val parkingTrajP9PosY: Int = 0,
    val parkingTrajP9Tan: Int = 0,
    val parkingTrajP10PosX: Int = 0,
    val parkingTrajP10PosY: Int = 0,
    val parkingTrajP10Tan: Int = 0,
    val parkingTrajP11PosX: Int = 0,
    val parkingTrajP11PosY: Int = 0,
    val parkingTrajP11Tan: Int = 0,
    val parkingTrajP12PosX: Int = 0,
    val parkingTrajP12PosY: Int = 0,
    val parkingTrajP12Tan: Int = 0,
    val parkingTrajP13PosX: Int = 0,
    val parkingTrajP13PosY: Int = 0,
    val parkingTrajP13Tan: Int = 0,
    val parkingTrajP14PosX: Int = 0,
    val parkingTrajP14PosY: Int = 0,
    val parkingTrajP14Tan: Int = 0,
    val parkingTrajP15PosX: Int = 0,
    val parkingTrajP15PosY: Int = 0,
    val parkingTrajP15Tan: Int = 0,
    val parkingTrajP16PosX: Int = 0,
    val parkingTrajP16PosY: Int = 0,
    val parkingTrajP16Tan: Int = 0,
    val parkingTrajP17PosX: Int = 0,
    val parkingTrajP17PosY: Int = 0,
    val parkingTrajP17Tan: Int = 0,
    val parkingTrajP18PosX: Int = 0,
    val parkingTrajP18PosY: Int = 0,
    val parkingTrajP18Tan: Int = 0,
    val parkingTrajP19PosX: Int = 0,
    val parkingTrajP19PosY: Int = 0,
    val parkingTrajP19Tan: Int = 0
) : C2PMessage {
    // Returns the companion object, so all instances share one set of metadata, and toBytes takes
    // byteLength from the same object.
    override val definition: MessageDefinition = C2PNormalPrioTrajectoryInfoPPE

    // Lists every property in constructor order. Overriding toString, equals and hashCode replaces
    // what the data class would generate, so when a property is added, all three must be extended
    // by hand.
    override fun toString(): String {
        return "C2PNormalPrioTrajectoryInfoPPE(" +
            "parkingTrajTransId=$parkingTrajTransId, " +
            "parkingTrajNumberPoints=$parkingTrajNumberPoints, " +
            "parkingTrajLatestMove=$parkingTrajLatestMove, " +
            "parkingTrajP0PosX=$parkingTrajP0PosX, " +
            "parkingTrajP0PosY=$parkingTrajP0PosY, " +
            "parkingTrajP0Tan=$parkingTrajP0Tan, " +
            "parkingTrajP1PosX=$parkingTrajP1PosX, " +
            "parkingTrajP1PosY=$parkingTrajP1PosY, " +
            "parkingTrajP1Tan=$parkingTrajP1Tan, " +
            "parkingTrajP2PosX=$parkingTrajP2PosX, " +
            "parkingTrajP2PosY=$parkingTrajP2PosY, " +
            "parkingTrajP2Tan=$parkingTrajP2Tan, " +
            "parkingTrajP3PosX=$parkingTrajP3PosX, " +
            "parkingTrajP3PosY=$parkingTrajP3PosY, " +
            "parkingTrajP3Tan=$parkingTrajP3Tan, " +
            "parkingTrajP4PosX=$parkingTrajP4PosX, " +
            "parkingTrajP4PosY=$parkingTrajP4PosY, " +
            "parkingTrajP4Tan=$parkingTrajP4Tan, " +
            "parkingTrajP5PosX=$parkingTrajP5PosX, " +
            "parkingTrajP5PosY=$parkingTrajP5PosY, " +
            "parkingTrajP5Tan=$parkingTrajP5Tan, " +
            "parkingTrajP6PosX=$parkingTrajP6PosX, " +
            "parkingTrajP6PosY=$parkingTrajP6PosY, " +
            "parkingTrajP6Tan=$parkingTrajP6Tan, " +
            "parkingTrajP7PosX=$parkingTrajP7PosX, " +
            "parkingTrajP7PosY=$parkingTrajP7PosY, " +
            "parkingTrajP7Tan=$parkingTrajP7Tan, " +
            "parkingTrajP8PosX=$parkingTrajP8PosX, " +
            "parkingTrajP8PosY=$parkingTrajP8PosY, " +
            "parkingTrajP8Tan=$parkingTrajP8Tan, " +
            "parkingTrajP9PosX=$parkingTrajP9PosX, " +
            "parkingTrajP9PosY=$parkingTrajP9PosY, " +
            "parkingTrajP9Tan=$parkingTrajP9Tan, " +
            "parkingTrajP10PosX=$parkingTrajP10PosX, " +
            "parkingTrajP10PosY=$parkingTrajP10PosY, " +
            "parkingTrajP10Tan=$parkingTrajP10Tan, " +
            "parkingTrajP11PosX=$parkingTrajP11PosX, " +
            "parkingTrajP11PosY=$parkingTrajP11PosY, " +
            "parkingTrajP11Tan=$parkingTrajP11Tan, " +
            "parkingTrajP12PosX=$parkingTrajP12PosX, " +
            "parkingTrajP12PosY=$parkingTrajP12PosY, " +
            "parkingTrajP12Tan=$parkingTrajP12Tan, " +
            "parkingTrajP13PosX=$parkingTrajP13PosX, " +
            "parkingTrajP13PosY=$parkingTrajP13PosY, " +
            "parkingTrajP13Tan=$parkingTrajP13Tan, " +
            "parkingTrajP14PosX=$parkingTrajP14PosX, " +
            "parkingTrajP14PosY=$parkingTrajP14PosY, " +
            "parkingTrajP14Tan=$parkingTrajP14Tan, " +
            "parkingTrajP15PosX=$parkingTrajP15PosX, " +
            "parkingTrajP15PosY=$parkingTrajP15PosY, " +
            "parkingTrajP15Tan=$parkingTrajP15Tan, " +
            "parkingTrajP16PosX=$parkingTrajP16PosX, " +
            "parkingTrajP16PosY=$parkingTrajP16PosY, " +
            "parkingTrajP16Tan=$parkingTrajP16Tan, " +
            "parkingTrajP17PosX=$parkingTrajP17PosX, " +
            "parkingTrajP17PosY=$parkingTrajP17PosY, " +
            "parkingTrajP17Tan=$parkingTrajP17Tan, " +
            "parkingTrajP18PosX=$parkingTrajP18PosX, " +
            "parkingTrajP18PosY=$parkingTrajP18PosY, " +
            "parkingTrajP18Tan=$parkingTrajP18Tan, " +
            "parkingTrajP19PosX=$parkingTrajP19PosX, " +
            "parkingTrajP19PosY=$parkingTrajP19PosY, " +
            "parkingTrajP19Tan=$parkingTrajP19Tan)"
    }

    // Builds the wire payload by writing each property into its own bit range. The ranges never
    // overlap, so the order of the setValue calls does not change the result. For example, point
    // 2's Y position goes to bits 122..137: point n starts at bit 10 + 48·n, which is 106 for
    // point 2, and Y follows X by 16 bits.
    override fun toBytes(): ByteArray {
        // Starts from all zero bytes. The 6 bits after the last field (bits 970..975 of the
        // 976-bit buffer) are never written, so they go out as 0.
        val bytes = UByteArray(byteLength) { 0U }
        // The 4-bit transaction id starts at bit 0. Together with the 5-bit count and the 1-bit
        // move flag that follow, it fills the 10-bit header.
        bytes.setValue(parkingTrajTransId, PARKING_TRAJ_TRANS_ID)
        bytes.setValue(parkingTrajNumberPoints, PARKING_TRAJ_NUMBER_POINTS)
        // The enum is sent as its ordinal in a single bit, so the declaration order of
        // TrajectoryLastMovePPE's entries is part of the wire format. create maps the bit back
        // through entries, so reordering the entries would change the meaning on both sides.
        bytes.setValue(parkingTrajLatestMove.ordinal, PARKING_TRAJ_LATEST_MOVE)
        // From here on each point takes 48 bits: X, then Y, then tangent, 16 bits each. Point 0
        // starts right after the 10 header bits.
        bytes.setValue(parkingTrajP0PosX, PARKING_TRAJ_P0_POS_X)
        bytes.setValue(parkingTrajP0PosY, PARKING_TRAJ_P0_POS_Y)
        bytes.setValue(parkingTrajP0Tan, PARKING_TRAJ_P0_TAN)
        bytes.setValue(parkingTrajP1PosX, PARKING_TRAJ_P1_POS_X)
        bytes.setValue(parkingTrajP1PosY, PARKING_TRAJ_P1_POS_Y)
        bytes.setValue(parkingTrajP1Tan, PARKING_TRAJ_P1_TAN)
        bytes.setValue(parkingTrajP2PosX, PARKING_TRAJ_P2_POS_X)
        bytes.setValue(parkingTrajP2PosY, PARKING_TRAJ_P2_POS_Y)
        bytes.setValue(parkingTrajP2Tan, PARKING_TRAJ_P2_TAN)
        bytes.setValue(parkingTrajP3PosX, PARKING_TRAJ_P3_POS_X)
        bytes.setValue(parkingTrajP3PosY, PARKING_TRAJ_P3_POS_Y)
        bytes.setValue(parkingTrajP3Tan, PARKING_TRAJ_P3_TAN)
        bytes.setValue(parkingTrajP4PosX, PARKING_TRAJ_P4_POS_X)
        bytes.setValue(parkingTrajP4PosY, PARKING_TRAJ_P4_POS_Y)
        bytes.setValue(parkingTrajP4Tan, PARKING_TRAJ_P4_TAN)
        bytes.setValue(parkingTrajP5PosX, PARKING_TRAJ_P5_POS_X)
        bytes.setValue(parkingTrajP5PosY, PARKING_TRAJ_P5_POS_Y)
        bytes.setValue(parkingTrajP5Tan, PARKING_TRAJ_P5_TAN)
        bytes.setValue(parkingTrajP6PosX, PARKING_TRAJ_P6_POS_X)
        bytes.setValue(parkingTrajP6PosY, PARKING_TRAJ_P6_POS_Y)
        bytes.setValue(parkingTrajP6Tan, PARKING_TRAJ_P6_TAN)
        bytes.setValue(parkingTrajP7PosX, PARKING_TRAJ_P7_POS_X)
        bytes.setValue(parkingTrajP7PosY, PARKING_TRAJ_P7_POS_Y)
        bytes.setValue(parkingTrajP7Tan, PARKING_TRAJ_P7_TAN)
        bytes.setValue(parkingTrajP8PosX, PARKING_TRAJ_P8_POS_X)
        bytes.setValue(parkingTrajP8PosY, PARKING_TRAJ_P8_POS_Y)
        bytes.setValue(parkingTrajP8Tan, PARKING_TRAJ_P8_TAN)
        bytes.setValue(parkingTrajP9PosX, PARKING_TRAJ_P9_POS_X)
        bytes.setValue(parkingTrajP9PosY, PARKING_TRAJ_P9_POS_Y)
        bytes.setValue(parkingTrajP9Tan, PARKING_TRAJ_P9_TAN)
        bytes.setValue(parkingTrajP10PosX, PARKING_TRAJ_P10_POS_X)
        bytes.setValue(parkingTrajP10PosY, PARKING_TRAJ_P10_POS_Y)
        bytes.setValue(parkingTrajP10Tan, PARKING_TRAJ_P10_TAN)
        bytes.setValue(parkingTrajP11PosX, PARKING_TRAJ_P11_POS_X)
        bytes.setValue(parkingTrajP11PosY, PARKING_TRAJ_P11_POS_Y)
        bytes.setValue(parkingTrajP11Tan, PARKING_TRAJ_P11_TAN)
        bytes.setValue(parkingTrajP12PosX, PARKING_TRAJ_P12_POS_X)
        bytes.setValue(parkingTrajP12PosY, PARKING_TRAJ_P12_POS_Y)
        bytes.setValue(parkingTrajP12Tan, PARKING_TRAJ_P12_TAN)
        bytes.setValue(parkingTrajP13PosX, PARKING_TRAJ_P13_POS_X)
        bytes.setValue(parkingTrajP13PosY, PARKING_TRAJ_P13_POS_Y)
        bytes.setValue(parkingTrajP13Tan, PARKING_TRAJ_P13_TAN)
        bytes.setValue(parkingTrajP14PosX, PARKING_TRAJ_P14_POS_X)
        bytes.setValue(parkingTrajP14PosY, PARKING_TRAJ_P14_POS_Y)
        bytes.setValue(parkingTrajP14Tan, PARKING_TRAJ_P14_TAN)
        bytes.setValue(parkingTrajP15PosX, PARKING_TRAJ_P15_POS_X)
        bytes.setValue(parkingTrajP15PosY, PARKING_TRAJ_P15_POS_Y)
        bytes.setValue(parkingTrajP15Tan, PARKING_TRAJ_P15_TAN)
        bytes.setValue(parkingTrajP16PosX, PARKING_TRAJ_P16_POS_X)
        bytes.setValue(parkingTrajP16PosY, PARKING_TRAJ_P16_POS_Y)
        bytes.setValue(parkingTrajP16Tan, PARKING_TRAJ_P16_TAN)
        bytes.setValue(parkingTrajP17PosX, PARKING_TRAJ_P17_POS_X)
        bytes.setValue(parkingTrajP17PosY, PARKING_TRAJ_P17_POS_Y)
        bytes.setValue(parkingTrajP17Tan, PARKING_TRAJ_P17_TAN)
        bytes.setValue(parkingTrajP18PosX, PARKING_TRAJ_P18_POS_X)
        bytes.setValue(parkingTrajP18PosY, PARKING_TRAJ_P18_POS_Y)
        bytes.setValue(parkingTrajP18Tan, PARKING_TRAJ_P18_TAN)
        // Point 19 is the last slot. Its tangent ends at bit 969, the highest bit used in the
        // payload.
        bytes.setValue(parkingTrajP19PosX, PARKING_TRAJ_P19_POS_X)
        bytes.setValue(parkingTrajP19PosY, PARKING_TRAJ_P19_POS_Y)
        bytes.setValue(parkingTrajP19Tan, PARKING_TRAJ_P19_TAN)

        // Converts the unsigned working buffer to the signed ByteArray that C2PMessage returns.
        // The length stays at byteLength.
        return bytes.toBytes()
    }

    // Compares identity first, then type, then every property in declaration order, and returns
    // false at the first mismatch. It must stay in step with hashCode so that equal messages
    // produce equal hashes.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // After this check a smart cast lets the lines below read the other message's properties
        // directly.
        if (other !is C2PNormalPrioTrajectoryInfoPPE) return false

        if (parkingTrajTransId != other.parkingTrajTransId) return false
        if (parkingTrajNumberPoints != other.parkingTrajNumberPoints) return false
        // Enum values are singletons, so this comparison is true only when both messages hold the
        // same entry.
        if (parkingTrajLatestMove != other.parkingTrajLatestMove) return false
        if (parkingTrajP0PosX != other.parkingTrajP0PosX) return false
        if (parkingTrajP0PosY != other.parkingTrajP0PosY) return false
        if (parkingTrajP0Tan != other.parkingTrajP0Tan) return false
        if (parkingTrajP1PosX != other.parkingTrajP1PosX) return false
        if (parkingTrajP1PosY != other.parkingTrajP1PosY) return false
        if (parkingTrajP1Tan != other.parkingTrajP1Tan) return false
        if (parkingTrajP2PosX != other.parkingTrajP2PosX) return false
        if (parkingTrajP2PosY != other.parkingTrajP2PosY) return false
        if (parkingTrajP2Tan != other.parkingTrajP2Tan) return false
        if (parkingTrajP3PosX != other.parkingTrajP3PosX) return false
        if (parkingTrajP3PosY != other.parkingTrajP3PosY) return false
        if (parkingTrajP3Tan != other.parkingTrajP3Tan) return false
        if (parkingTrajP4PosX != other.parkingTrajP4PosX) return false
        if (parkingTrajP4PosY != other.parkingTrajP4PosY) return false
        if (parkingTrajP4Tan != other.parkingTrajP4Tan) return false
        if (parkingTrajP5PosX != other.parkingTrajP5PosX) return false
        if (parkingTrajP5PosY != other.parkingTrajP5PosY) return false
        if (parkingTrajP5Tan != other.parkingTrajP5Tan) return false
        if (parkingTrajP6PosX != other.parkingTrajP6PosX) return false
        if (parkingTrajP6PosY != other.parkingTrajP6PosY) return false
        if (parkingTrajP6Tan != other.parkingTrajP6Tan) return false
        if (parkingTrajP7PosX != other.parkingTrajP7PosX) return false
        if (parkingTrajP7PosY != other.parkingTrajP7PosY) return false
        if (parkingTrajP7Tan != other.parkingTrajP7Tan) return false
        if (parkingTrajP8PosX != other.parkingTrajP8PosX) return false
        if (parkingTrajP8PosY != other.parkingTrajP8PosY) return false
        if (parkingTrajP8Tan != other.parkingTrajP8Tan) return false
        if (parkingTrajP9PosX != other.parkingTrajP9PosX) return false
        if (parkingTrajP9PosY != other.parkingTrajP9PosY) return false
        if (parkingTrajP9Tan != other.parkingTrajP9Tan) return false
        if (parkingTrajP10PosX != other.parkingTrajP10PosX) return false
        if (parkingTrajP10PosY != other.parkingTrajP10PosY) return false
        if (parkingTrajP10Tan != other.parkingTrajP10Tan) return false
        if (parkingTrajP11PosX != other.parkingTrajP11PosX) return false
        if (parkingTrajP11PosY != other.parkingTrajP11PosY) return false
        if (parkingTrajP11Tan != other.parkingTrajP11Tan) return false
        if (parkingTrajP12PosX != other.parkingTrajP12PosX) return false
        if (parkingTrajP12PosY != other.parkingTrajP12PosY) return false
        if (parkingTrajP12Tan != other.parkingTrajP12Tan) return false
        if (parkingTrajP13PosX != other.parkingTrajP13PosX) return false
        if (parkingTrajP13PosY != other.parkingTrajP13PosY) return false
        if (parkingTrajP13Tan != other.parkingTrajP13Tan) return false
        if (parkingTrajP14PosX != other.parkingTrajP14PosX) return false
        if (parkingTrajP14PosY != other.parkingTrajP14PosY) return false
        if (parkingTrajP14Tan != other.parkingTrajP14Tan) return false
        if (parkingTrajP15PosX != other.parkingTrajP15PosX) return false
        if (parkingTrajP15PosY != other.parkingTrajP15PosY) return false
        if (parkingTrajP15Tan != other.parkingTrajP15Tan) return false
        if (parkingTrajP16PosX != other.parkingTrajP16PosX) return false
        if (parkingTrajP16PosY != other.parkingTrajP16PosY) return false
        if (parkingTrajP16Tan != other.parkingTrajP16Tan) return false
        if (parkingTrajP17PosX != other.parkingTrajP17PosX) return false
        if (parkingTrajP17PosY != other.parkingTrajP17PosY) return false
        if (parkingTrajP17Tan != other.parkingTrajP17Tan) return false
        if (parkingTrajP18PosX != other.parkingTrajP18PosX) return false
        if (parkingTrajP18PosY != other.parkingTrajP18PosY) return false
        if (parkingTrajP18Tan != other.parkingTrajP18Tan) return false
        if (parkingTrajP19PosX != other.parkingTrajP19PosX) return false
        if (parkingTrajP19PosY != other.parkingTrajP19PosY) return false
        if (parkingTrajP19Tan != other.parkingTrajP19Tan) return false

        // Reached only when all 63 properties match: three header fields plus three values for
        // each of twenty points.
        return true
    }

    // Folds the properties in the same order as equals, multiplying by 31 at each step. Int
    // overflow wraps silently, so large coordinates never throw. For example, a transaction id of
    // 3 and a point count of 5 give 31·3 + 5 = 98 before the enum is folded in.
    override fun hashCode(): Int {
        var result = parkingTrajTransId
        result = 31 * result + parkingTrajNumberPoints
        // An enum's hashCode is the JVM identity hash, so the result is stable within one process
        // but may differ between runs. It should not be stored or compared across processes.
        result = 31 * result + parkingTrajLatestMove.hashCode()
        result = 31 * result + parkingTrajP0PosX
        result = 31 * result + parkingTrajP0PosY
        result = 31 * result + parkingTrajP0Tan
        result = 31 * result + parkingTrajP1PosX
        result = 31 * result + parkingTrajP1PosY
        result = 31 * result + parkingTrajP1Tan
        result = 31 * result + parkingTrajP2PosX
        result = 31 * result + parkingTrajP2PosY
        result = 31 * result + parkingTrajP2Tan
        result = 31 * result + parkingTrajP3PosX
        result = 31 * result + parkingTrajP3PosY
        result = 31 * result + parkingTrajP3Tan
        result = 31 * result + parkingTrajP4PosX
        result = 31 * result + parkingTrajP4PosY
        result = 31 * result + parkingTrajP4Tan
        result = 31 * result + parkingTrajP5PosX
        result = 31 * result + parkingTrajP5PosY
        result = 31 * result + parkingTrajP5Tan
        result = 31 * result + parkingTrajP6PosX
        result = 31 * result + parkingTrajP6PosY
        result = 31 * result + parkingTrajP6Tan
        result = 31 * result + parkingTrajP7PosX
        result = 31 * result + parkingTrajP7PosY
        result = 31 * result + parkingTrajP7Tan
        result = 31 * result + parkingTrajP8PosX
        result = 31 * result + parkingTrajP8PosY
        result = 31 * result + parkingTrajP8Tan
        result = 31 * result + parkingTrajP9PosX
        result = 31 * result + parkingTrajP9PosY
        result = 31 * result + parkingTrajP9Tan
        result = 31 * result + parkingTrajP10PosX
        result = 31 * result + parkingTrajP10PosY
        result = 31 * result + parkingTrajP10Tan
        result = 31 * result + parkingTrajP11PosX
        result = 31 * result + parkingTrajP11PosY
        result = 31 * result + parkingTrajP11Tan
        result = 31 * result + parkingTrajP12PosX
        result = 31 * result + parkingTrajP12PosY
        result = 31 * result + parkingTrajP12Tan
        result = 31 * result + parkingTrajP13PosX
        result = 31 * result + parkingTrajP13PosY
        result = 31 * result + parkingTrajP13Tan
        result = 31 * result + parkingTrajP14PosX
        result = 31 * result + parkingTrajP14PosY
        result = 31 * result + parkingTrajP14Tan
        result = 31 * result + parkingTrajP15PosX
        result = 31 * result + parkingTrajP15PosY
        result = 31 * result + parkingTrajP15Tan
        result = 31 * result + parkingTrajP16PosX
        result = 31 * result + parkingTrajP16PosY
        result = 31 * result + parkingTrajP16Tan
        result = 31 * result + parkingTrajP17PosX
        result = 31 * result + parkingTrajP17PosY
        result = 31 * result + parkingTrajP17Tan
        result = 31 * result + parkingTrajP18PosX
        result = 31 * result + parkingTrajP18PosY
        result = 31 * result + parkingTrajP18Tan
        result = 31 * result + parkingTrajP19PosX
        result = 31 * result + parkingTrajP19PosY
        result = 31 * result + parkingTrajP19Tan
        // Every property feeds the fold, so a change to any one of them, even point 19's tangent,
        // changes the input to the final value.
        return result
    }

    // Companion that acts as the single C2PMessageDefinition for this message. Instances return it
    // from definition, and its create method is the only decoder for the bit layout declared
    // below.
    companion object : C2PMessageDefinition {
        /**
         * Fixed identifier reported through C2PMessageDefinition. It is the same for every
         * instance, and nothing in this class reads it.
         */
        override val address = 5931311090892800000L
        /**
         * Priority and message ID are fixed for this message type and exposed only through the
         * definition; encoding and decoding do not use them.
         */
        override val priority = 2.toByte()
        override val messageID = 35.toByte()
        /**
         * Payload size: the fields occupy bits 0..969, which is 970 bits, rounded up to 122 whole
         * bytes (976 bits). create rejects any other size and toBytes allocates exactly this many
         * bytes, so a layout change must update this value too.
         */
        override val byteLength = 122
        override val requiresQueuing = false

        /**
         * Decodes a payload into a message, or returns null when the length is not exactly
         * byteLength. A 121- or 123-byte array therefore yields null rather than a partial or
         * padded message. It reads the same BitPacket constants that toBytes writes, so both
         * directions share one layout.
         */
        fun create(payload: ByteArray): C2PNormalPrioTrajectoryInfoPPE? {
            // The size is checked before any read, so the last field, which ends at bit 969,
            // always lies inside the data.
            if (payload.size != byteLength) return null
            // getInt works on the unsigned form, so the payload is converted once up front rather
            // than for each field.
            val data = payload.toUBytes()
            // Each named argument reads one bit range. The latest-move bit is used directly as an
            // index into TrajectoryLastMovePPE.entries, so 0 maps to the first declared entry and
            // 1 to the second.
            return C2PNormalPrioTrajectoryInfoPPE(
                parkingTrajTransId = data.getInt(PARKING_TRAJ_TRANS_ID),
                parkingTrajNumberPoints = data.getInt(PARKING_TRAJ_NUMBER_POINTS),
                parkingTrajLatestMove = TrajectoryLastMovePPE.entries[data.getInt(PARKING_TRAJ_LATEST_MOVE)],
                parkingTrajP0PosX = data.getInt(PARKING_TRAJ_P0_POS_X),
                parkingTrajP0PosY = data.getInt(PARKING_TRAJ_P0_POS_Y),
                parkingTrajP0Tan = data.getInt(PARKING_TRAJ_P0_TAN),
                parkingTrajP1PosX = data.getInt(PARKING_TRAJ_P1_POS_X),
                parkingTrajP1PosY = data.getInt(PARKING_TRAJ_P1_POS_Y),
                parkingTrajP1Tan = data.getInt(PARKING_TRAJ_P1_TAN),
                parkingTrajP2PosX = data.getInt(PARKING_TRAJ_P2_POS_X),
                parkingTrajP2PosY = data.getInt(PARKING_TRAJ_P2_POS_Y),
                parkingTrajP2Tan = data.getInt(PARKING_TRAJ_P2_TAN),
                parkingTrajP3PosX = data.getInt(PARKING_TRAJ_P3_POS_X),
                parkingTrajP3PosY = data.getInt(PARKING_TRAJ_P3_POS_Y),
                parkingTrajP3Tan = data.getInt(PARKING_TRAJ_P3_TAN),
                parkingTrajP4PosX = data.getInt(PARKING_TRAJ_P4_POS_X),
                parkingTrajP4PosY = data.getInt(PARKING_TRAJ_P4_POS_Y),
                parkingTrajP4Tan = data.getInt(PARKING_TRAJ_P4_TAN),
                parkingTrajP5PosX = data.getInt(PARKING_TRAJ_P5_POS_X),
                parkingTrajP5PosY = data.getInt(PARKING_TRAJ_P5_POS_Y),
                parkingTrajP5Tan = data.getInt(PARKING_TRAJ_P5_TAN),
                parkingTrajP6PosX = data.getInt(PARKING_TRAJ_P6_POS_X),
                parkingTrajP6PosY = data.getInt(PARKING_TRAJ_P6_POS_Y),
                parkingTrajP6Tan = data.getInt(PARKING_TRAJ_P6_TAN),
                parkingTrajP7PosX = data.getInt(PARKING_TRAJ_P7_POS_X),
                parkingTrajP7PosY = data.getInt(PARKING_TRAJ_P7_POS_Y),
                parkingTrajP7Tan = data.getInt(PARKING_TRAJ_P7_TAN),
                parkingTrajP8PosX = data.getInt(PARKING_TRAJ_P8_POS_X),
                parkingTrajP8PosY = data.getInt(PARKING_TRAJ_P8_POS_Y),
                parkingTrajP8Tan = data.getInt(PARKING_TRAJ_P8_TAN),
                parkingTrajP9PosX = data.getInt(PARKING_TRAJ_P9_POS_X),
                parkingTrajP9PosY = data.getInt(PARKING_TRAJ_P9_POS_Y),
                parkingTrajP9Tan = data.getInt(PARKING_TRAJ_P9_TAN),
                parkingTrajP10PosX = data.getInt(PARKING_TRAJ_P10_POS_X),
                parkingTrajP10PosY = data.getInt(PARKING_TRAJ_P10_POS_Y),
                parkingTrajP10Tan = data.getInt(PARKING_TRAJ_P10_TAN),
                parkingTrajP11PosX = data.getInt(PARKING_TRAJ_P11_POS_X),
                parkingTrajP11PosY = data.getInt(PARKING_TRAJ_P11_POS_Y),
                parkingTrajP11Tan = data.getInt(PARKING_TRAJ_P11_TAN),
                parkingTrajP12PosX = data.getInt(PARKING_TRAJ_P12_POS_X),
                parkingTrajP12PosY = data.getInt(PARKING_TRAJ_P12_POS_Y),
                parkingTrajP12Tan = data.getInt(PARKING_TRAJ_P12_TAN),
                parkingTrajP13PosX = data.getInt(PARKING_TRAJ_P13_POS_X),
                parkingTrajP13PosY = data.getInt(PARKING_TRAJ_P13_POS_Y),
                parkingTrajP13Tan = data.getInt(PARKING_TRAJ_P13_TAN),
                parkingTrajP14PosX = data.getInt(PARKING_TRAJ_P14_POS_X),
                parkingTrajP14PosY = data.getInt(PARKING_TRAJ_P14_POS_Y),
                parkingTrajP14Tan = data.getInt(PARKING_TRAJ_P14_TAN),
                parkingTrajP15PosX = data.getInt(PARKING_TRAJ_P15_POS_X),
                parkingTrajP15PosY = data.getInt(PARKING_TRAJ_P15_POS_Y),
                parkingTrajP15Tan = data.getInt(PARKING_TRAJ_P15_TAN),
                parkingTrajP16PosX = data.getInt(PARKING_TRAJ_P16_POS_X),
                parkingTrajP16PosY = data.getInt(PARKING_TRAJ_P16_POS_Y),
                parkingTrajP16Tan = data.getInt(PARKING_TRAJ_P16_TAN),
                parkingTrajP17PosX = data.getInt(PARKING_TRAJ_P17_POS_X),
                parkingTrajP17PosY = data.getInt(PARKING_TRAJ_P17_POS_Y),
                parkingTrajP17Tan = data.getInt(PARKING_TRAJ_P17_TAN),
                parkingTrajP18PosX = data.getInt(PARKING_TRAJ_P18_POS_X),
                parkingTrajP18PosY = data.getInt(PARKING_TRAJ_P18_POS_Y),
                parkingTrajP18Tan = data.getInt(PARKING_TRAJ_P18_TAN),
                parkingTrajP19PosX = data.getInt(PARKING_TRAJ_P19_POS_X),
                parkingTrajP19PosY = data.getInt(PARKING_TRAJ_P19_POS_Y),
                parkingTrajP19Tan = data.getInt(PARKING_TRAJ_P19_TAN),
            )
        }

        /**
         * Each BitPacket takes a start bit and a width, and the ranges are contiguous with no
         * gaps: each start equals the previous start plus its width. For example, 0 + 4 = 4 for
         * the point count, 4 + 5 = 9 for the latest-move bit, and 9 + 1 = 10 for point 0's X.
         */
        private val PARKING_TRAJ_TRANS_ID = BitPacket(0, 4)
        /**
         * Five bits hold a count of up to 31, which is more than the 20 point slots this message
         * carries.
         */
        private val PARKING_TRAJ_NUMBER_POINTS = BitPacket(4, 5)
        /**
         * A single bit carries the enum ordinal, so only ordinals 0 and 1 fit.
         */
        private val PARKING_TRAJ_LATEST_MOVE = BitPacket(9, 1)
        /**
         * Points begin here. Every point field is 16 bits wide, so point n's X starts at 10 +
         * 48·n, its Y 16 bits later and its tangent 32 bits later.
         */
        private val PARKING_TRAJ_P0_POS_X = BitPacket(10, 16)
        private val PARKING_TRAJ_P0_POS_Y = BitPacket(26, 16)
        private val PARKING_TRAJ_P0_TAN = BitPacket(42, 16)
        private val PARKING_TRAJ_P1_POS_X = BitPacket(58, 16)
        private val PARKING_TRAJ_P1_POS_Y = BitPacket(74, 16)
        private val PARKING_TRAJ_P1_TAN = BitPacket(90, 16)
        private val PARKING_TRAJ_P2_POS_X = BitPacket(106, 16)
        private val PARKING_TRAJ_P2_POS_Y = BitPacket(122, 16)
        private val PARKING_TRAJ_P2_TAN = BitPacket(138, 16)
        private val PARKING_TRAJ_P3_POS_X = BitPacket(154, 16)
        private val PARKING_TRAJ_P3_POS_Y = BitPacket(170, 16)
        private val PARKING_TRAJ_P3_TAN = BitPacket(186, 16)
        private val PARKING_TRAJ_P4_POS_X = BitPacket(202, 16)
        private val PARKING_TRAJ_P4_POS_Y = BitPacket(218, 16)
        private val PARKING_TRAJ_P4_TAN = BitPacket(234, 16)
        private val PARKING_TRAJ_P5_POS_X = BitPacket(250, 16)
        private val PARKING_TRAJ_P5_POS_Y = BitPacket(266, 16)
        private val PARKING_TRAJ_P5_TAN = BitPacket(282, 16)
        private val PARKING_TRAJ_P6_POS_X = BitPacket(298, 16)
        private val PARKING_TRAJ_P6_POS_Y = BitPacket(314, 16)
        private val PARKING_TRAJ_P6_TAN = BitPacket(330, 16)
        private val PARKING_TRAJ_P7_POS_X = BitPacket(346, 16)
        private val PARKING_TRAJ_P7_POS_Y = BitPacket(362, 16)
        private val PARKING_TRAJ_P7_TAN = BitPacket(378, 16)
        private val PARKING_TRAJ_P8_POS_X = BitPacket(394, 16)
        private val PARKING_TRAJ_P8_POS_Y = BitPacket(410, 16)
        private val PARKING_TRAJ_P8_TAN = BitPacket(426, 16)
        private val PARKING_TRAJ_P9_POS_X = BitPacket(442, 16)
        private val PARKING_TRAJ_P9_POS_Y = BitPacket(458, 16)
        private val PARKING_TRAJ_P9_TAN = BitPacket(474, 16)
        /**
         * Check for point 10: 10 + 48·10 = 490, which matches the X start here.
         */
        private val PARKING_TRAJ_P10_POS_X = BitPacket(490, 16)
        private val PARKING_TRAJ_P10_POS_Y = BitPacket(506, 16)
        private val PARKING_TRAJ_P10_TAN = BitPacket(522, 16)
        private val PARKING_TRAJ_P11_POS_X = BitPacket(538, 16)
        private val PARKING_TRAJ_P11_POS_Y = BitPacket(554, 16)
        private val PARKING_TRAJ_P11_TAN = BitPacket(570, 16)
        private val PARKING_TRAJ_P12_POS_X = BitPacket(586, 16)
        private val PARKING_TRAJ_P12_POS_Y = BitPacket(602, 16)
        private val PARKING_TRAJ_P12_TAN = BitPacket(618, 16)
        private val PARKING_TRAJ_P13_POS_X = BitPacket(634, 16)
        private val PARKING_TRAJ_P13_POS_Y = BitPacket(650, 16)
        private val PARKING_TRAJ_P13_TAN = BitPacket(666, 16)
        private val PARKING_TRAJ_P14_POS_X = BitPacket(682, 16)
        private val PARKING_TRAJ_P14_POS_Y = BitPacket(698, 16)
        private val PARKING_TRAJ_P14_TAN = BitPacket(714, 16)
        private val PARKING_TRAJ_P15_POS_X = BitPacket(730, 16)
        private val PARKING_TRAJ_P15_POS_Y = BitPacket(746, 16)
        private val PARKING_TRAJ_P15_TAN = BitPacket(762, 16)
        private val PARKING_TRAJ_P16_POS_X = BitPacket(778, 16)
        private val PARKING_TRAJ_P16_POS_Y = BitPacket(794, 16)
        private val PARKING_TRAJ_P16_TAN = BitPacket(810, 16)
        private val PARKING_TRAJ_P17_POS_X = BitPacket(826, 16)
        private val PARKING_TRAJ_P17_POS_Y = BitPacket(842, 16)
        private val PARKING_TRAJ_P17_TAN = BitPacket(858, 16)
        private val PARKING_TRAJ_P18_POS_X = BitPacket(874, 16)
        private val PARKING_TRAJ_P18_POS_Y = BitPacket(890, 16)
        private val PARKING_TRAJ_P18_TAN = BitPacket(906, 16)
        private val PARKING_TRAJ_P19_POS_X = BitPacket(922, 16)
        private val PARKING_TRAJ_P19_POS_Y = BitPacket(938, 16)
        /**
         * Last field: it starts at 10 + 48·19 + 32 = 954 and covers bits 954..969. The payload
         * therefore needs 970 bits, and the last 6 bits of the byteLength buffer stay unused.
         */
        private val PARKING_TRAJ_P19_TAN = BitPacket(954, 16)
    }
}
