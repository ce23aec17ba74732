/*
 * Declares the logging contract, with each level taking an optional class name that defaults to
 * the shared tag.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.logger

interface Logger {
    /**
     * An implementation may override this, and each method's default reads it from that instance.
     */
    val tag: String
        get() = "RemoteParkAssistCore"

    fun warn(message: String, className: String = tag)
    fun error(message: String, className: String = tag)
    fun debug(message: String, className: String = tag)
    fun info(message: String, className: String = tag)
    fun verbose(message: String, className: String = tag)
}
