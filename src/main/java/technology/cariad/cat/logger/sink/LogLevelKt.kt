/*
 * The one-letter level name that sinks write before the tag, e.g. "W" for WARN.
 */
package technology.cariad.cat.logger.sink

import technology.cariad.cat.logger.LogLevel

fun LogLevel.levelName(): String = name.substring(0, 1)
