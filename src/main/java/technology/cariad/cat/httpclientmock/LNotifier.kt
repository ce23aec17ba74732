/*
 * Forwards WireMock's error, info and verbose messages to Logger2 under this module's name,
 * prefixing each with "Wiremock(): " so they stand apart from other log lines.
 */
package technology.cariad.cat.httpclientmock

import com.github.tomakehurst.wiremock.common.Notifier
import technology.cariad.cat.logger.Logger2

/**
 * Sends log messages from Wiremock to the logging system.
 */
internal class LNotifier: Notifier {

    override fun error(log: String) {
        Logger2.logError(moduleName) { "Wiremock(): $log" }
    }

    override fun error(log: String, throwable: Throwable?) {
        Logger2.logError(moduleName, throwable) { "Wiremock(): $log" }
    }

    override fun info(log: String) {
        Logger2.logInfo(moduleName) { "Wiremock(): $log" }
    }

    /**
     * A null message is logged as the text "null".
     */
    override fun verbose(log: String?) {
        Logger2.logVerbose(moduleName) { "Wiremock(): $log" }
    }
}
