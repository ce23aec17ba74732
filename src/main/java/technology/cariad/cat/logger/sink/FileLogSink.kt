/*
 * Appends records to a timestamp-named text file, formatting and writing them one at a time on a
 * single background thread so lines keep their submission order. The constructor opens the file.
 * writeLine reopens it when the writer is gone or the file was deleted, and closes it after a
 * failed write; the file methods are synchronized on the sink.
 */
package technology.cariad.cat.logger.sink

import com.fullstory.FS
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import technology.cariad.cat.logger.LogExceptionsExecutor
import technology.cariad.cat.logger.LogMessage
import technology.cariad.cat.logger.LogSink

abstract class FileLogSink(
    private val pathToLogDirectory: String,
    private val filePrefix: String
) : LogSink {

    private var file: File? = null
    var writer: PrintWriter? = null
        private set
    private var fileCreated: Boolean = false

    /**
     * Single threaded executor, to ensure that the file sink writes are sequential
     */
    private val executor: ExecutorService = LogExceptionsExecutor("FileLogSink")

    /**
     * Runs during construction, so a subclass's overrides of buildFileName, resolveLogFile or
     * openWriter are called before that subclass's own fields are initialized. An IOException
     * thrown here fails construction.
     */
    init {
        openLogFile(filePrefix)
    }

    override fun log(logMessage: LogMessage) {
        // After shutdown, messages are dropped without notice. A submit rejected anyway is
        // reported through FS.log_e, with the text redacted if the record is marked sensitive.
        if (executor.isShutdown) return
        try {
            executor.submit {
                // Formatting runs on the executor thread, so the message lambda is evaluated there
                // rather than on the caller's thread.
                val text = if (logMessage.containsSensitiveInformation) redact(logMessage.formattedMessage) else logMessage.formattedMessage
                writeLine(format(Date(logMessage.millisTimestamp), logMessage.logLevel, logMessage.formatLocation(), text))
            }
        } catch (exc: Exception) {
            val text = if (logMessage.containsSensitiveInformation) redact(logMessage.formattedMessage) else logMessage.formattedMessage
            FS.log_e("FileLogSink", "mark(): Already stopped. -> Unable to log message ${text}.", exc)
        }
    }

    /**
     * Flushes the log file and closes the underlying writer.
     */
    @Synchronized
    fun close() {
        flushWriter()
        writer?.close()
        writer = null
        file = null
    }

    /**
     * Builds the filename of the file to hold the logs
     */
    open fun buildFileName(fileName: String) : String {
        // For prefix app, the name is app_ followed by the current date and time in
        // yyyyMMdd-HHmmss form and then .txt, so each reopen takes its name from the moment of
        // reopening.
        return "${fileName}_${SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())}.txt"
    }

    /**
     * Returns the [File] to which the logs should be written
     */
    open fun resolveLogFile(fileName: String) : File {
        val fileNameAndPath = buildFileName(fileName)
        return File(pathToLogDirectory, fileNameAndPath)
    }

    /**
     * Creates and returns the underlying [PrintWriter]
     */
    open fun openWriter(logFile: File) : PrintWriter {
        return PrintWriter(FileOutputStream(logFile, true).writer(Charsets.UTF_8))
    }

    /**
     * Opens the log file for writing
     */
    @Synchronized
    fun openLogFile(fileName: String) {
        resolveLogFile(fileName)?.let { logFile ->
            file = logFile

            val logDir = logFile.parentFile
            // Missing parent directories are created; if that fails, an IOException goes to the
            // caller.
            if (logDir == null || (!logDir.isDirectory && !logDir.mkdirs())) {
                throw IOException("Could not create directory for log files")
            }

            fileCreated = logFile.createNewFile()
            writer = openWriter(logFile)
        }
    }

    /**
     * Flushes the underlying writer.
     */
    @Synchronized
    fun flushWriter() {
        writer?.flush()
    }

    /**
     * Writes the provided message to the log file
     */
    @Synchronized
    fun writeLine(message: String) {
        try {
            val file = file
            // Reopening here recovers after close, after a failed write, or after the file was
            // deleted on disk.
            if (writer == null || file == null || !file.exists()) {
                close()
                openLogFile(filePrefix)
            }
            writer?.println(message)
            writer?.flush()
            if (writer?.checkError() == true) {
                throw IOException("Could not write to log file")
            }
        } catch (ex: Exception) {
            ex.message?.let {
                // Permission errors are not reported, but every failure closes the writer, so the
                // next write tries to reopen.
                if (!it.contains("EACCES")) {
                    if (!it.contains("Permission denied")) {
                        FS.log_e(
                            "FileLogSink",
                            "logMessage(): Exception while trying to log message $message. -> Close file",
                            ex
                        )
                    }
                }
            }
            close()
        }
    }

    /**
     * If sensitive information is to be written to the log file, it can be redacted by overriding this method
     */
    open fun redact (logMessage: String) : String {
        return "*** REDACTED ***"
    }
}
