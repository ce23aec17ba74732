/*
 * Phone-to-car and car-to-phone messages of the three vehicle platforms encode into their payload
 * and decode back to the same fields; payloads that break the format are refused.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.C2PHighPrioMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.FunctionStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.GearStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.KeyStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.ObstacleStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.P2CHighPrioMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.StoppingReasonStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.TouchDiagnosisResponseStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.UserCommandStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.C2PHighPrioMessageMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.FunctionStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.GearStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.KeyStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.P2CHighPrioMessageMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.StoppingReasonStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.UserCommandStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PHighPrioMessagePPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.FunctionStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.ObstacleAreaPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.P2CHighPrioMessagePPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.StoppingReasonStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.UserCommandStatusPPE

class MessageCodecTest {

    @Test
    fun mebMessagesRoundTrip() {
        val p2c = P2CHighPrioMessageMEB(
            aliveCounter = 9,
            userCommandStatus = UserCommandStatusMEB.DRIVE_2,
            isEngineStartRequested = true,
            touchPositionX = 5,
            touchPositionY = 17,
            touchDiagnosisResponseStatus = TouchDiagnosisResponseStatusMEB.ACTION_STARTED
        )
        assertEquals(3, p2c.toBytes().size)
        assertEquals(p2c, P2CHighPrioMessageMEB.create(p2c.toBytes()))

        val c2p = C2PHighPrioMessageMEB(
            functionStatus = FunctionStatusMEB.IN_PROGRESS,
            keyStatus = KeyStatusMEB.KEY_IN_RANGE,
            isTouchDiagnosisRequest = true,
            stoppingReasonStatus = StoppingReasonStatusMEB.OBSTACLE_DETECTED,
            obstacleStatus = ObstacleStatusMEB.DETECTED_IN_BOTH_DIRECTIONS,
            gearStatus = GearStatusMEB.R
        )
        assertEquals(c2p, C2PHighPrioMessageMEB.create(c2p.toBytes()))
    }

    @Test
    fun mlbMessagesRoundTrip() {
        val p2c = P2CHighPrioMessageMLB(
            aliveCounter = 15,
            touchPositionX = 7,
            isEngineStartRequested = true,
            touchPositionY = 3,
            userCommandStatus = UserCommandStatusMLB.DRIVE_1
        )
        assertEquals(p2c, P2CHighPrioMessageMLB.create(p2c.toBytes()))

        val c2p = C2PHighPrioMessageMLB(
            functionStatus = FunctionStatusMLB.PAUSED,
            keyStatus = KeyStatusMLB.KEY_LEAVING_RANGE,
            stoppingReasonStatus = StoppingReasonStatusMLB.TIMEOUT,
            gearStatus = GearStatusMLB.D
        )
        assertEquals(c2p, C2PHighPrioMessageMLB.create(c2p.toBytes()))
    }

    @Test
    fun ppeMessagesRoundTrip() {
        val p2c = P2CHighPrioMessagePPE(
            aliveCounter = 4,
            aliveAcknowledge = 2,
            touchPositionX = 1,
            touchPositionY = 12,
            userCommandStatus = UserCommandStatusPPE.CUSTOM_FINISH
        )
        assertEquals(p2c, P2CHighPrioMessagePPE.create(p2c.toBytes()))

        val c2p = C2PHighPrioMessagePPE(
            aliveCounter = 3,
            functionStatus = FunctionStatusPPE.FINISHED,
            obstacleArea = ObstacleAreaPPE(objectInArea3 = true, objectInArea16 = true),
            stoppingReasonStatus = StoppingReasonStatusPPE.KEY_OUT_OF_RANGE
        )
        assertEquals(c2p, C2PHighPrioMessagePPE.create(c2p.toBytes()))
    }

    @Test
    fun brokenPayloadsAreRefused() {
        // wrong length
        assertNull(P2CHighPrioMessageMEB.create(ByteArray(2)))
        assertNull(C2PHighPrioMessageMEB.create(ByteArray(4)))
        // an enum value past the last entry: function status 15 in the low four bits
        assertNull(C2PHighPrioMessageMEB.create(byteArrayOf(0x0F, 0, 0)))
        // the inverted copy of the user command disagrees with the plain one
        val bytes = P2CHighPrioMessageMEB(userCommandStatus = UserCommandStatusMEB.DRIVE_1).toBytes()
        bytes[1] = (bytes[1].toInt() xor 0x01).toByte()
        assertThrows(Exception::class.java) { P2CHighPrioMessageMEB.create(bytes) }
    }
}
