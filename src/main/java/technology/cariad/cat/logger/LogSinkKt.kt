/*
 * One shared formatter for sink timestamps: month-day, then time with milliseconds, in the US
 * locale.
 */
package technology.cariad.cat.logger

import java.text.SimpleDateFormat
import java.util.Locale

val timestampFormat = SimpleDateFormat("MM-dd HH:mm:ss:SSS", Locale.US)
