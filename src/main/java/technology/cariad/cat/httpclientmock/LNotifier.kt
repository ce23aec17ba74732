/*
 * Forwards WireMock's error, info and verbose messages to L under this module's name,
 * prefixing each with "Wiremock(): " so they stand apart from other log lines.
 */
package technology.cariad.cat.httpclientmock

import com.github.tomakehurst.wiremock.common.Notifier
import technology.cariad.cat.logger.L

/**
 * Sends log messages from Wiremock to the logging system.
 */
internal class LNotifier: Notifier {

    override fun error(log: String) {
        L.logError(moduleName) { "Wiremock(): $log" }
    }

    override fun error(log: String, throwable: Throwable?) {
        L.logError(moduleName, throwable) { "Wiremock(): $log" }
    }

    override fun info(log: String) {
        L.logInfo(moduleName) { "Wiremock(): $log" }
    }

    /**
     * A null message is logged as the text "null".
     */
    fun verbose(log: String?) {
        L.logVerbose(moduleName) { "Wiremock(): $log" }
    }
}
