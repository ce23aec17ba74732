/*
 * Defines the five-level logging contract used across the code and gives it a static entry point.
 * Calling a level on Logger itself reaches the companion object, which hands every call to
 * GlobalLogger.forwardingLogger, and that object looks up the currently installed
 * GlobalLogger.logger. Messages are passed as lambdas returning Any?, so the text is built only if
 * the receiving implementation invokes them. Each call also carries an optional tag, an optional
 * throwable and a sensitivity flag that implementations can use to decide whether or how the
 * message is written.
 */
package technology.cariad.cat.loggerinterface

/**
 * CAT Logger.
 * Provides 5 levels of logging:
 *  - verbose
 *  - error
 *  - debug
 *  - warn
 *  - info
 */
interface Logger {

    /**
     * Logs a verbose message.
     *
     * @param tag optional custom tag
     * @param throwable optional [Throwable]
     * @param containsSensitiveInformation Whether this message contains sensitive information. Defaults to `false`
     * @param message logged message
     */
    fun verbose(
        tag: String? = null,
        throwable: Throwable? = null,
        containsSensitiveInformation: Boolean = false,
        message: () -> Any?
    )

    /**
     * Logs an error message.
     *
     * @param tag optional custom tag
     * @param throwable optional [Throwable]
     * @param containsSensitiveInformation Whether this message contains sensitive information. Defaults to `false`
     * @param message logged message
     */
    fun error(
        tag: String? = null,
        throwable: Throwable? = null,
        containsSensitiveInformation: Boolean = false,
        message: () -> Any?
    )

    /**
     * Logs a debug message.
     *
     * @param tag optional custom tag
     * @param throwable optional [Throwable]
     * @param containsSensitiveInformation Whether this message contains sensitive information. Defaults to `false`
     * @param message logged message
     */
    fun debug(
        tag: String? = null,
        throwable: Throwable? = null,
        containsSensitiveInformation: Boolean = false,
        message: () -> Any?
    )

    /**
     * Logs a warn message.
     *
     * @param tag optional custom tag
     * @param throwable optional [Throwable]
     * @param containsSensitiveInformation Whether this message contains sensitive information. Defaults to `false`
     * @param message logged message
     */
    fun warn(
        tag: String? = null,
        throwable: Throwable? = null,
        containsSensitiveInformation: Boolean = false,
        message: () -> Any?
    )

    /**
     * Logs an info message.
     *
     * @param tag optional custom tag
     * @param throwable optional [Throwable]
     * @param containsSensitiveInformation Whether this message contains sensitive information. Defaults to `false`
     * @param message logged message
     */
    fun info(
        tag: String? = null,
        throwable: Throwable? = null,
        containsSensitiveInformation: Boolean = false,
        message: () -> Any?
    )

    /**
     * Lets callers write Logger.warn(tag) { ... } without holding an instance. The overrides
     * inherit the interface's default arguments, so tag, throwable and the sensitivity flag can be
     * omitted here too.
     */
    companion object : Logger {
        // Captured once when the companion is initialised. It holds the forwarding object rather
        // than the current GlobalLogger.logger, so replacing the global logger later still
        // redirects every call made through this companion.
        private val logger = GlobalLogger.forwardingLogger

        override fun verbose(
            tag: String?,
            throwable: Throwable?,
            containsSensitiveInformation: Boolean,
            message: () -> Any?
        ) {
            // Hands over the lambda itself, not its value, so the message is never evaluated here;
            // whether it runs at all is left to the installed logger.
            logger.verbose(
                tag,
                throwable,
                containsSensitiveInformation,
                message
            )
        }

        // The remaining levels repeat the same pass-through to the method of the same name. Adding
        // a level means adding it to the interface, this companion, NoOpLogger and
        // forwardingLogger.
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
