/*
 * Tests the phone side of the RHMI link to a head unit over loopback sockets, the web server's app
 * list and the manager scope's exception handler. A raw socket plays the head unit: sendPacket
 * frames a JSON packet behind a Content-Length header, and readPacket parses a reply framed the
 * same way. The first test must send info before keyAgreement, and it waits on latches that the
 * delegate's callbacks count down. The second test starts the web server and RhmiManager with a
 * connected vehicle, then polls the app list. The third only checks that the handler returns.
 */
package technology.cariad.cat.rhmi.manager

import java.io.InputStream
import java.lang.ref.Reference
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.util.Random
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import technology.cariad.cat.reachability.CarWifi
import technology.cariad.cat.rhmi.discovery.legacy.RhmiConnection

import technology.cariad.cat.rhmi.service.OEM
import technology.cariad.cat.rhmi.service.httpserver.RhmiWebServer
import technology.cariad.cat.rhmi.service.vehicledata.HmiBase
import technology.cariad.cat.rhmi.service.vehicledata.HmiPlatform
import technology.cariad.cat.rhmi.service.vehicledata.Vehicle
import technology.cariad.cat.rhmi.service.vehicledata.fromPacket

@RunWith(RobolectricTestRunner::class)
class RhmiHeadUnitTest {

    /**
     * Writes the header lines "Content-Length:<body bytes>" and "encrypted:false", then a blank
     * line, then the fields wrapped in REMOTEHMI with "type" added; for example, type "x" with no
     * fields gives the body {"REMOTEHMI":{"type":"x"}} and "Content-Length:26".
     */
    private fun Socket.sendPacket(type: String, fields: Map<String, Any>) {
        val body = JSONObject().put("REMOTEHMI", JSONObject(fields + ("type" to type))).toString()
        getOutputStream().write("Content-Length:${body.toByteArray().size}\nencrypted:false\n\n$body".toByteArray())
    }

    private fun InputStream.readPacket(): JSONObject {
        val header = StringBuilder()
        // Reads the header one byte at a time until the blank line, turning each byte into a char;
        // the check throws once read returns -1 at the end of the stream.
        while (!header.endsWith("\n\n")) header.append(read().also { check(it >= 0) { "Connection closed" } }.toChar())
        // Takes the number after the colon of the Content-Length line; first() throws when no
        // header line starts with Content-Length.
        val length = header.lines().first { it.startsWith("Content-Length") }.substringAfter(':').trim().toInt()
        // readNBytes reads exactly the body's length, or fewer bytes if the stream ends first.
        return JSONObject(String(readNBytes(length))).getJSONObject("REMOTEHMI")
    }

    @Test
    fun headUnitConnectionReceivesInfoAndAnswersKeyAgreement() {
        // Port 0 picks a free port, and the server listens on loopback only; the backlog of 1
        // holds the head unit's connect until accept below.
        val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        val headUnit = Socket(InetAddress.getLoopbackAddress(), server.localPort)
        val infoReceived = CountDownLatch(1)
        val closed = CountDownLatch(1)
        // The connection holds its delegate weakly (RhmiService keeps its own in a field), so the
        // test keeps it reachable until the end; else a collection loses onClosed.
        val delegate = object : RhmiConnection.Delegate {
            override fun onInfoReceived(rhmiConnection: RhmiConnection) = infoReceived.countDown()
            override fun onPacketReceived(payload: Map<String, Any>) {}
            override fun onSecured(rhmiConnection: RhmiConnection) {}
            override fun onClosed(rhmiConnection: RhmiConnection) = closed.countDown()
            override fun getLocalAddress(): InetAddress? = null
            override fun getWebServer(): RhmiWebServer? = null
        }
        val connection = RhmiConnection(delegate, server.accept())

        // The test expects fromPacket to turn these info values into the HMISDK platform and the
        // BENTLEY OEM.
        headUnit.sendPacket("info", mapOf("platform" to "HMISDK", "oem" to "BY", "hmiBase" to "MIB3_HIGH", "version" to "2.0"))
        assertTrue(infoReceived.await(5, TimeUnit.SECONDS))
        // infoPayload is a JSONObject, so its keys are copied into the Map that fromPacket takes;
        // the !! fails the test when fromPacket returns null.
        val vehicle = fromPacket(connection.infoPayload!!.let { info -> info.keys().asSequence().associateWith { info.get(it) } })!!
        assertEquals(HmiPlatform.HMISDK to OEM.BENTLEY, vehicle.platform to vehicle.oem)

        // Diffie-Hellman: the phone answers with its public value for the head unit's group.
        val prime = BigInteger.probablePrime(512, Random(7))
        // The head unit's public value is 2 raised to a random 300-bit exponent, mod the prime;
        // seeded Randoms give the same group on every run.
        val headUnitKey = 2.toBigInteger().modPow(BigInteger(300, Random(8)), prime)
        headUnit.sendPacket("keyAgreement", mapOf("root" to "2", "prime" to "$prime", "dhKey" to "$headUnitKey", "encryptMode" to "AES128"))
        // Blocks until the phone answers, since no read timeout is set on the socket.
        val answer = headUnit.getInputStream().readPacket()
        assertEquals("keyAgreement", answer.getString("type"))
        // The phone's public value must lie between 2 and the prime, both ends included.
        assertTrue(answer.getString("dhKey").toBigInteger() in 2.toBigInteger()..prime)

        // Closing the head unit's end lets the connection read the end of the stream, which the
        // test expects to trigger onClosed.
        headUnit.close()
        assertTrue(closed.await(5, TimeUnit.SECONDS))
        Reference.reachabilityFence(delegate)
        server.close()
    }

    @Test
    fun webServerServesTheAppListOfTheConnectedVehicle() {
        val context = RuntimeEnvironment.getApplication()
        val webServer = RhmiWebServer(context)
        assertTrue(webServer.startIfNotRunning())
        // RhmiManager is a shared object, so it is stopped at the end so that its state does not
        // reach later tests.
        RhmiManager.startWithCarWifi(context, CarWifi.AccessPoint)
        RhmiManager.vehicleDataRegistry.connectVehicle(Vehicle(oem = OEM.BENTLEY, platform = HmiPlatform.WEBAPPS, hmiBase = HmiBase.MIB1))

        // Each call opens a new connection, and reading responseCode is what sends the request.
        fun get(path: String) = (URL("http://127.0.0.1:${webServer.localPort}$path").openConnection() as HttpURLConnection)
        var appList = get("/applist.json")
        val deadline = System.currentTimeMillis() + 5_000
        // The app list may not be served at once, so the request is repeated every 50 ms for at
        // most 5 seconds.
        while (appList.responseCode != 200 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            appList = get("/applist.json")
        }
        assertEquals(200, appList.responseCode)
        assertEquals("plain/text;charset=UTF-8", appList.contentType)
        // A path under an app the server does not know is answered with 404.
        assertEquals(404, get("/unknownapp/start.xml").responseCode)

        RhmiManager.stop(context)
        webServer.shutdown()
    }

    @Test
    fun managerScopeHandlerLogsAnUncaughtExceptionWithoutRethrowingIt() {
        // The !! fails the test when the scope's context has no CoroutineExceptionHandler; the
        // test passes as long as handleException returns without throwing.
        val handler = RhmiManagerScope().coroutineContext[CoroutineExceptionHandler]!!
        handler.handleException(EmptyCoroutineContext, IllegalStateException("failed"))
    }
}
