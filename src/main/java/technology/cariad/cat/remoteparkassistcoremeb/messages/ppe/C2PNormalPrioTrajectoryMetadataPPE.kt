/*
 * Packs vehicle trajectory metadata into a fixed 7-byte payload and parses it back: a transaction
 * counter, the driving direction, X and Y position, and angle. The companion serves as the message
 * definition. It holds the routing constants and the bit layout that both directions share, so
 * toBytes and create mirror each other only while both use the same BitPacket constants.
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

data class C2PNormalPrioTrajectoryMetadataPPE(
	val parkingTrajTransId: Int = 0, // 0 - 15
	val parkingTrajDrivingDirection: TrajectoryDirectionPPE = TrajectoryDirectionPPE.STILLSTAND, // 0 - 3
	val parkingTrajVehiclePosX: Int = 0,
	val parkingTrajVehiclePosY: Int = 0,
	val parkingTrajVehicleAngle: Int = 0,
) : C2PMessage {

	override val definition: MessageDefinition = C2PNormalPrioTrajectoryMetadataPPE

	override fun toBytes(): ByteArray {
		// The buffer starts zeroed, so any bits that no field covers are sent as zero.
		val bytes = UByteArray(byteLength)
		bytes.setValue(parkingTrajTransId, PARKING_SM_TRAJ_TRANS_ID)
		// The enum's ordinal is the wire value, so reordering the TrajectoryDirectionPPE entries
		// changes what is sent and how it is parsed.
		bytes.setValue(parkingTrajDrivingDirection.ordinal, PARKING_TRAJ_DRIVING_DIRECTION)
		bytes.setValue(parkingTrajVehiclePosX, PARKING_TRAJ_VEHICLE_POS_X)
		bytes.setValue(parkingTrajVehiclePosY, PARKING_TRAJ_VEHICLE_POS_Y)
		bytes.setValue(parkingTrajVehicleAngle, PARKING_TRAJ_VEHICLE_ANGLE)
		return bytes.toBytes()
	}

	companion object : C2PMessageDefinition {

		override val messageID: Byte = 0x25.toByte()
		override val address: Long = 5931311099482734592L
		override val priority: Byte = 2.toByte()
		override val requiresQueuing = false
		override val byteLength: Int = 7

		/**
		 * Fields sit back to back: 0+4=4, 4+2=6, 6+16=22, 22+16=38, and 38+16 ends at bit 54,
		 * inside the 56 bits that a byteLength of 7 gives.
		 */
		private val PARKING_SM_TRAJ_TRANS_ID = BitPacket(0, 4)
		private val PARKING_TRAJ_DRIVING_DIRECTION = BitPacket(4, 2)
		private val PARKING_TRAJ_VEHICLE_POS_X = BitPacket(6, 16)
		private val PARKING_TRAJ_VEHICLE_POS_Y = BitPacket(22, 16)
		private val PARKING_TRAJ_VEHICLE_ANGLE = BitPacket(38, 16)

		fun create(payload: ByteArray): C2PNormalPrioTrajectoryMetadataPPE? {
			// A payload of any other length, such as 6 bytes, yields null rather than a partial
			// message.
			if (payload.size != byteLength) return null
			val bytes = payload.toUBytes()
			// An ordinal with no matching entry makes the whole parse return null.
			val drivingDirection = TrajectoryDirectionPPE.entries
				.getOrNull(bytes.getInt(PARKING_TRAJ_DRIVING_DIRECTION)) ?: return null

			return C2PNormalPrioTrajectoryMetadataPPE(
				parkingTrajTransId = bytes.getInt(PARKING_SM_TRAJ_TRANS_ID),
				parkingTrajDrivingDirection = drivingDirection,
				parkingTrajVehiclePosX = bytes.getInt(PARKING_TRAJ_VEHICLE_POS_X),
				parkingTrajVehiclePosY = bytes.getInt(PARKING_TRAJ_VEHICLE_POS_Y),
				parkingTrajVehicleAngle = bytes.getInt(PARKING_TRAJ_VEHICLE_ANGLE),
			)
		}
	}
}
