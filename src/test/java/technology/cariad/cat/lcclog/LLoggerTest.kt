package technology.cariad.cat.lcclog

import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import technology.cariad.cat.lcclog.logger.LLogger
import technology.cariad.cat.logger.L
import technology.cariad.cat.logger.LogSink
import technology.cariad.cat.logger.LogMessage as LMessage

@RunWith(RobolectricTestRunner::class)
class LLoggerTest {
    @After
    fun removeSinks() = L.setup(emptyList())

    @Test
    fun recordsAtOrAboveTheMinimumLevelReachTheSinksOfL() {
        val received = CopyOnWriteArrayList<LMessage>()
        L.setup(listOf(LogSink { received.add(it) }))
        LCCLog.addLogger(LLogger(LogLevel.Info))

        logDebug("GenX") { "scan started" }
        logWarn("GenX") { "antenna lost" }

        val deadline = System.currentTimeMillis() + 5000
        while (received.none { it.moduleName.name == "GenX" } && System.currentTimeMillis() < deadline) Thread.sleep(10)
        Thread.sleep(50)
        val genx = received.filter { it.moduleName.name == "GenX" }
        assertEquals(listOf("antenna lost"), genx.map { it.formattedMessage })
        assertEquals(technology.cariad.cat.logger.LogLevel.WARN, genx.single().logLevel)
        assertEquals("LLoggerTest", genx.single().className)
    }
}
