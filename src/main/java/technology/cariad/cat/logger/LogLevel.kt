/*
 * The five severities of L's records, each with the android.util.Log priority that the device sink
 * prints it under.
 */
package technology.cariad.cat.logger

import android.util.Log

enum class LogLevel(val priority: Int) {
    VERBOSE(Log.VERBOSE),
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),
    WARN(Log.WARN),
    ERROR(Log.ERROR),
}
