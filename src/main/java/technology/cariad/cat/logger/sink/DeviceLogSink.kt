/*
 * Prints each record to logcat under a module-name tag, with timestamp, location, thread and
 * formatted text, and splits long text into several entries.
 */
package technology.cariad.cat.logger.sink

import android.util.Log
import technology.cariad.cat.logger.LogMessage
import technology.cariad.cat.logger.LogSink

open class DeviceLogSink : LogSink {

    /**
     * Synchronized so one record's chunks are not interleaved with another record's from this
     * sink.
     */
    @Synchronized
    override fun log(logMessage: LogMessage) {
        val tag = "[${logMessage.moduleName.name}]"
        val message = "[${logMessage.millisTimestamp}] ${logMessage.className}:${logMessage.lineNumber} (${logMessage.threadName}) > ${logMessage.formattedMessage}"

        val level = logMessage.logLevel.priority

        // Tags over 23 characters keep their first 18 characters and end in "...]", giving 22
        // characters.
        val finalTag = if (tag.length <= 23) {
            tag
        } else {
            tag.substring(0, 18) + "...]"
        }

        printChunks(level, finalTag, message)
    }

    // Logcat limits the size of a single entry, so long messages are split into chunks
    fun printChunks(priority: Int, tag: String, message: String) {
        val tagLength = tag.toByteArray(Charsets.UTF_8).size
        val msgBytes = message.toByteArray(Charsets.UTF_8)
        val msgLength = msgBytes.size
        // Each chunk holds 4000 bytes minus the tag's UTF-8 size. With a 10-byte tag, a 9000-byte
        // message splits into 3990, 3990 and 1020 bytes, and the do-while still prints an empty
        // message once.
        val chunkSize = 4000 - tagLength
        var chunkStart = 0

        do {
            var chunkEnd = (chunkStart + chunkSize).coerceAtMost(msgLength)
            while (chunkEnd < msgLength && chunkEnd > chunkStart + 1 && (msgBytes[chunkEnd].toInt() and 0xC0) == 0x80) chunkEnd--
            val chunk = msgBytes.sliceArray(chunkStart until chunkEnd)
            val chunkStr = chunk.toString(Charsets.UTF_8)

            if (chunkStart == 0) {
                Log.println(priority, tag,  chunkStr)
            } else {
                Log.println(priority, tag, " \n$chunkStr")
            }
            chunkStart += chunk.size
        } while (chunkStart < msgLength)
    }

}
