/*
 * Holds the process-wide Logger that every call through Logger's companion ends up in, and
 * supplies two fixed implementations around it. One is a silent default; the other is a forwarder
 * that reads the current setting on each call. Until something assigns logger, all logging is
 * discarded. After an assignment, references to forwardingLogger that were already captured follow
 * the new value immediately.
 */
package technology.cariad.cat.loggerinterface

/**
 * Globally accessible point for loggers.
 */
internal object GlobalLogger {
    /**
     * Mutable slot that is read on every forwarded call. It starts as NoOpLogger, so logging
     * before setup is silently dropped rather than failing.
     */
    internal var logger: Logger = NoOpLogger

    /**
     * Ignores every argument, including the message lambda, which is therefore never invoked and
     * costs nothing to build.
     */
    internal object NoOpLogger : Logger {
        override fun verbose(
            tag: String?,
            throwable: Throwable?,
            containsSensitiveInformation: Boolean,
            message: () -> Any?
        ) {
        }

        override fun error(
            tag: String?,
            throwable: Throwable?,
            containsSensitiveInformation: Boolean,
            message: () -> Any?
        ) {
        }

        override fun debug(
            tag: String?,
            throwable: Throwable?,
            containsSensitiveInformation: Boolean,
            message: () -> Any?
        ) {
        }

        override fun warn(
            tag: String?,
            throwable: Throwable?,
            containsSensitiveInformation: Boolean,
            message: () -> Any?
        ) {
        }

        override fun info(
            tag: String?,
            throwable: Throwable?,
            containsSensitiveInformation: Boolean,
            message: () -> Any?
        ) {
        }
    }

    /**
     * Created once and never reassigned. This lets Logger's companion keep a single reference
     * while the actual target stays swappable through logger.
     */
    internal val forwardingLogger = object : Logger {
        override fun verbose(
            tag: String?,
            throwable: Throwable?,
            containsSensitiveInformation: Boolean,
            message: () -> Any?
        ) {
            // Reads logger at call time, not at construction, so a logger assigned after this
            // object was captured still receives the call.
            logger.verbose(
                tag,
                throwable,
                containsSensitiveInformation,
                message
            )
        }

        override fun error(
            tag: String?,
            throwable: Throwable?,
            containsSensitiveInformation: Boolean,
            message: () -> Any?
        ) {
            logger.error(
                tag,
                throwable,
                containsSensitiveInformation,
                message
            )
        }

        override fun debug(
            tag: String?,
            throwable: Throwable?,
            containsSensitiveInformation: Boolean,
            message: () -> Any?
        ) {
            logger.debug(
                tag,
                throwable,
                containsSensitiveInformation,
                message
            )
        }

        override fun warn(
            tag: String?,
            throwable: Throwable?,
            containsSensitiveInformation: Boolean,
            message: () -> Any?
        ) {
            logger.warn(
                tag,
                throwable,
                containsSensitiveInformation,
                message
            )
        }

        override fun info(
            tag: String?,
            throwable: Throwable?,
            containsSensitiveInformation: Boolean,
            message: () -> Any?
        ) {
            logger.info(
                tag,
                throwable,
                containsSensitiveInformation,
                message
            )
        }
    }
}
