/*
 * Bundles the dispatcher, logger, window-closing support flag and time source that the park-assist
 * core receives as dependencies.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.data

import kotlin.time.TimeSource
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.Dispatcher
import technology.cariad.cat.remoteparkassistcoremeb.core.common.logger.Logger

data class RemoteParkAssistDependencies(
    val dispatcher: Dispatcher,
    val logger: Logger,
    val isClosingWindowsSupported: Boolean,
    val timeSource: TimeSource
) {
    /**
     * Convenience constructor for callers without a clock, filling in TimeSource.Monotonic.
     */
    constructor(
        dispatcher: Dispatcher,
        logger: Logger,
        isClosingWindowsSupported: Boolean
    ) : this(
        dispatcher = dispatcher, logger = logger, isClosingWindowsSupported = isClosingWindowsSupported, timeSource = TimeSource.Monotonic
    )
}
