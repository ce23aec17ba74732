/*
 * Checks that a logger from the binder's factory drops messages until the binder enables logging,
 * and afterwards formats them and passes them on to L at their original level.
 */
package org.slf4j.impl

import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import technology.cariad.cat.logger.L
import technology.cariad.cat.logger.LogLevel
import technology.cariad.cat.logger.LogMessage
import technology.cariad.cat.logger.LogSink

@RunWith(RobolectricTestRunner::class)
class StaticLoggerBinderTest {
    @After
    fun removeSinks() = L.setup(emptyList())

    @Test
    fun loggersForwardToLOnlyOnceTheBinderEnablesThem() {
        val received = CopyOnWriteArrayList<LogMessage>()
        // Keeping only this module's messages stops logs from other code that shares L from
        // breaking the exact-list assertion.
        L.setup(listOf(LogSink { if (it.moduleName.name == "HTTPClientMock") received.add(it) }))
        val binder = StaticLoggerBinder.getSingleton()
        val logger = binder.loggerFactory.getLogger("WireMock")

        // This is sent before logging is enabled, so the single-element assertion below shows that
        // it was dropped and not queued.
        logger.warn("dropped")
        binder.setLoggingEnabled(true)
        // The placeholder is filled printf-style, which gives "stub vehicles missing".
        logger.warn("stub %s missing", "vehicles")

        // Delivery may happen on another thread. The test polls up to 5 s for the first message,
        // then waits 50 ms more so that any extra message would still be caught.
        val deadline = System.currentTimeMillis() + 5000
        while (received.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        Thread.sleep(50)
        assertEquals(listOf("stub vehicles missing"), received.map { it.formattedMessage })
        assertEquals(LogLevel.WARN, received.single().logLevel)
    }
}
