/*
 * Tests the CNC control server over a loopback socket, and the audio server's control URL. A
 * handler records connect, disconnect and play-mode callbacks in latches and a list. The test
 * writes a request as header lines, a blank line and a body, then expects a response with the same
 * job id and a PCM frame pushed by the server. The second test builds the audio server around an
 * app info created without its constructor.
 */
package technology.cariad.cat.audiostream.cnc

import java.net.InetAddress
import java.net.Socket
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import technology.cariad.cat.audiostream.app.RhmiAudioStreamAppBundle
import technology.cariad.cat.audiostream.audio.AudioServer
import technology.cariad.cat.audiostream.audio.AudioSettings
import technology.cariad.cat.rhmi.app.media.RhmiMediaAppInfo

@RunWith(RobolectricTestRunner::class)
class CNCServerTest {
    /**
     * These are counted down from the server's threads, and the test waits on them for at most 5
     * s.
     */
    private val connected = CountDownLatch(1)
    private val disconnected = CountDownLatch(1)
    /**
     * The assertion on this list relies on the play-mode callback having run before the response
     * is read back.
     */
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

    /**
     * Writes one "key: value" line per header, an empty line, then the raw body. The cast assumes
     * every header value is a String.
     */
    private fun Socket.send(message: CNCMessage) {
        val out = getOutputStream()
        @Suppress("UNCHECKED_CAST")
        (message.headers as Map<String, String>).forEach { (k, v) -> out.write("$k: $v\n".toByteArray()) }
        out.write("\n".toByteArray())
        out.write(message.body)
    }

    @Test
    fun connectedClientGetsResponsesAndPcmFrames() {
        // TIME_UPDATES is the only capability given, which hasCapability checks later.
        val server = CNCServer("radio", AudioSettings(), handler, listOf(CNCServerCapability.TIME_UPDATES), emptyList<Any>())
        server.start()
        val client = Socket(InetAddress.getLoopbackAddress(), server.port)
        assertTrue(connected.await(5, TimeUnit.SECONDS))

        // Job id 7 lets the response be matched to this request.
        val request = CNCMessageBuilder.build(CNCType.REQUEST, CNCName.PLAY_MODE, 7,
            CNCPayload(JSONObject().put("repeatScope", "track").put("randomMode", true)))
        client.send(request)
        val response = CNCMessageParser.parse(client.getInputStream())
        assertEquals(CNCType.RESPONSE to 7, response.type to response.jobId)
        assertEquals(listOf(CNCRepeatScope.TRACK to true), playModes)

        // The bytes cycle through 0..255, so a shifted or cut-off body fails the array comparison.
        val pcm = ByteArray(4096) { (it % 256).toByte() }
        // This is expected to report success while the socket client is connected.
        assertTrue(server.sendMessage(CNCMessageBuilder.buildPcmMessage(pcm)))
        val frame = CNCMessageParser.parse(client.getInputStream())
        assertEquals("PCM", frame.headers["Content-Type"])
        assertArrayEquals(pcm, frame.body)
        assertTrue(server.hasCapability(CNCServerCapability.TIME_UPDATES))

        // Closing the client side should make the server notice the disconnect and call
        // onDisconnect.
        client.close()
        assertTrue(disconnected.await(5, TimeUnit.SECONDS))
        server.shutdown()
    }

    @Test
    fun theAudioServersControlUrlIsGivenWhenNoWifiNetworkAnswers() {
        // The server reads only the app's names from its info, so an info without a bundle will do.
        val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
        // Reflection fetches the JDK's Unsafe singleton, and allocateInstance builds
        // RhmiMediaAppInfo without running any constructor, so every field keeps its default
        // value.
        val info = unsafe.javaClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, RhmiMediaAppInfo::class.java) as RhmiMediaAppInfo
        val server = AudioServer.create(RuntimeEnvironment.getApplication(), info, emptyList<Any>(), emptyList<Any>(),
            object : RhmiAudioStreamAppBundle.SimpleAudioSeverListener() {})
        // No Wi-Fi network is there to answer the server's network request.
        val url = Executors.newSingleThreadExecutor().submit(Callable { server.controlUrl }).get(30, TimeUnit.SECONDS)
        // The URL must have the control scheme and end with the CNC server's port. On failure, the
        // message shows the URL.
        assertTrue(url, url.startsWith("audi-control://") && url.endsWith(":${server.cncServer.port}"))
        server.shutdown2()
    }
}
