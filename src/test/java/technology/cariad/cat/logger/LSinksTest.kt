/*
 * Checks that one log call reaches both sinks installed through L.setup: the file sink writes a
 * line with the level letter, the bracketed module and the calling class, and the device sink logs
 * under the bracketed module as tag, read back through Robolectric's ShadowLog. File lines are
 * polled for rather than read once, and the sinks are reset after every test.
 */
package technology.cariad.cat.logger

import android.util.Log
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.After
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import technology.cariad.cat.logger.sink.DeviceLogSink
import technology.cariad.cat.logger.sink.FileLogSink

@RunWith(RobolectricTestRunner::class)
class LSinksTest {
    /**
     * Resets L to no sinks after each test, so a sink writing into this test's temporary folder is
     * not left in place for later tests.
     */
    @After
    fun removeSinks() = L.setup(emptyList())

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Polls up to 5 seconds, every 10 ms, for a matching line in the only file in dir; while dir
     * holds no file or more than one, singleOrNull gives null and polling goes on.
     */
    private fun awaitLine(dir: File, text: String): String {
        val deadline = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < deadline) {
            dir.listFiles()?.singleOrNull()?.readLines()?.firstOrNull { it.contains(text) }?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no line with $text")
    }

    @Test
    fun aLogLineReachesTheDeviceSinkAndTheFileSinkWithItsLevelAndTag() {
        val dir = folder.newFolder("logs")
        L.setup(listOf(DeviceLogSink(), object : FileLogSink(dir.path, "app") {}))

        L.logWarn(L.ModuleName("Garage")) { "door open" }

        val line = awaitLine(dir, "door open")
        assertTrue(line, line.contains(": W [Garage] LSinksTest:"))
        val entry = ShadowLog.getLogsForTag("[Garage]").single { it.msg.endsWith("door open") }
        assertEquals(Log.WARN, entry.type)
    }

    @Test
    fun sensitiveTextIsRedactedInTheFileAndLongTextIsChunkedOnTheDevice() {
        val dir = folder.newFolder("logs")
        L.setup(listOf(DeviceLogSink(), object : FileLogSink(dir.path, "app") {}))

        L.logDebug(L.ModuleName("Vault"), containsSensitiveInformation = true) { "pin 1234" }
        L.logInfo(L.ModuleName("Long")) { "x".repeat(9000) }

        assertTrue(awaitLine(dir, ": D [Vault]").endsWith("*** REDACTED ***"))
        awaitLine(dir, ": I [Long]")
        val chunks = ShadowLog.getLogsForTag("[Long]")
        // 9000 one-byte characters need at least three chunks of at most 4000 bytes each, since
        // two chunks hold only 8000.
        assertEquals(3, chunks.size)
        assertTrue(chunks.all { it.type == Log.INFO && it.msg.toByteArray().size <= 4000 })
    }
}
