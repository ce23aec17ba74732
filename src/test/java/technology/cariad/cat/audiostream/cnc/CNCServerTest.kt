package technology.cariad.cat.audiostream.cnc

import java.net.InetAddress
import java.net.Socket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import technology.cariad.cat.audiostream.audio.AudioSettings

@RunWith(RobolectricTestRunner::class)
class CNCServerTest {
    private val connected = CountDownLatch(1)
    private val disconnected = CountDownLatch(1)
    private val playModes = mutableListOf<Pair<CNCRepeatScope, Boolean>>()

    private val handler = object : CNCServer.CNCServerHandler {
        override fun onConnect() = connected.countDown()
        override fun onDisconnect() = disconnected.countDown()
        override fun onPlayModeUpdate(repeatScope: CNCRepeatScope, isShuffled: Boolean) {
            playModes += repeatScope to isShuffled
        }
        override fun onSeek(cncMessage: CNCMessage, cncRate: CNCRate, direction: String, fromPositionInSeconds: Int) {}
        override fun onTrackEnd() {}
        override fun onSeekToPosition(toPositionInSeconds: Int) = CNCPlayerState.PLAYING
        override fun onResume() {}
        override fun onPause() {}
        override fun onStop() {}
        override fun stopInterruption() {}
        override fun onPlayAllowed() {}
        override fun onRemoteBufferSpaceUpdated(bufferSpaceInSeconds: Int) {}
        override fun onSyncStart() {}
        override fun onSyncStop() {}
        override fun isSkipPossible(positionSeconds: Int) = false
        override fun performSkip(positionSeconds: Int) {}
        override fun isInterrupted() = false
    }

    private fun Socket.send(message: CNCMessage) {
        val out = getOutputStream()
        @Suppress("UNCHECKED_CAST")
        (message.headers as Map<String, String>).forEach { (k, v) -> out.write("$k: $v\n".toByteArray()) }
        out.write("\n".toByteArray())
        out.write(message.body)
    }

    @Test
    fun connectedClientGetsResponsesAndPcmFrames() {
        val server = CNCServer("radio", AudioSettings(), handler, listOf(CNCServerCapability.TIME_UPDATES), emptyList<Any>())
        server.start()
        val client = Socket(InetAddress.getLoopbackAddress(), server.port)
        assertTrue(connected.await(5, TimeUnit.SECONDS))

        val request = CNCMessageBuilder.build(CNCType.REQUEST, CNCName.PLAY_MODE, 7,
            CNCPayload(JSONObject().put("repeatScope", "track").put("randomMode", true)))
        client.send(request)
        val response = CNCMessageParser.parse(client.getInputStream())
        assertEquals(CNCType.RESPONSE to 7, response.type to response.jobId)
        assertEquals(listOf(CNCRepeatScope.TRACK to true), playModes)

        val pcm = ByteArray(4096) { (it % 256).toByte() }
        assertTrue(server.sendMessage(CNCMessageBuilder.buildPcmMessage(pcm)))
        val frame = CNCMessageParser.parse(client.getInputStream())
        assertEquals("PCM", frame.headers["Content-Type"])
        assertArrayEquals(pcm, frame.body)
        assertTrue(server.hasCapability(CNCServerCapability.TIME_UPDATES))

        client.close()
        assertTrue(disconnected.await(5, TimeUnit.SECONDS))
        server.shutdown()
    }
}
