/*
 * Copies one stream's bytes from a source to a sink on a worker thread and reports the outcome
 * through the stream's callback. run() wraps streamData(), which opens the source and creates a
 * sink sized by the source provider. It then reads 10 KiB chunks until the provider says the byte
 * count is finished. Socket timeouts reopen the source at once. Other IO errors wait and reopen,
 * up to a retry limit. Interrupts end the run. The source and the stream are closed on every exit
 * path, and progress is logged at most once every ten seconds.
 */
package technology.cariad.cat.streaming

import android.text.format.DateUtils
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.ln
import kotlin.math.pow
import okio.Buffer
import okio.Sink
import okio.Source
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn

/**
 * Each instance serves one run, because retryCount lives on the instance and is never reset, so a
 * new StreamRunnable starts with a full retry budget.
 */
internal class StreamRunnable<T : Sink>(
    private val stream: Stream<T>,
    private val callback: Stream.StreamerCallback<T>?
) : Runnable {

    /**
     * Counts IOExceptions over the whole run, including ones separated by successful reads;
     * giveUpMessage reads it to report how many failures happened.
     */
    private var retryCount = 0

    override fun run() {
        try {
            streamData()
        } catch (unknownCrash: Throwable) {
            // Any throwable that escapes streamData lands here, including runtime errors from the
            // providers or the sink; the stream is closed and onStreamClosed fires so the callback
            // still learns that streaming ended.
            LCCLog.log(
                LogMessage(
                    "Streaming",
                    LogLevel.Error,
                    { crashMessage() },
                    unknownCrash,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )

            stream.close()
            notifyFailure()
        }
    }

    /**
     * Close errors are swallowed because this runs on exit paths where the outcome is already
     * decided; a null source means nothing was opened and nothing happens.
     */
    private fun closeSource(source: Source?) {
        try {
            source?.close() // ignore and continue
        } catch (ioe: IOException) {
        }
    }

    /**
     * Renders a byte count with one decimal, using powers of 1000 when si is set and 1024
     * otherwise; exp is the largest power not above bytes and picks the prefix letter. Example:
     * 1536 with si false gives exp 1, prefix Ki and 1536/1024 = 1.5, so "1.5 KiB"; 999 with si
     * true stays "999 B". The decimal separator follows the default locale.
     */
    private fun formatBytes(bytes: Long, si: Boolean): String {
        val unit = if (si) 1000 else 1024
        if (bytes < unit) return "$bytes B"
        val exp = (ln(bytes.toDouble()) / ln(unit.toDouble())).toInt()
        val prefix = (if (si) "kMGTPE" else "KMGTPE")[exp - 1].toString() + (if (si) "" else "i")
        return String.format(Locale.getDefault(), "%.1f %sB", bytes / unit.toDouble().pow(exp), prefix)
    }

    /**
     * Failure is reported through onStreamClosed and success through onStreamOpened below; with a
     * null callback nothing is reported.
     */
    private fun notifyFailure() {
        callback?.onStreamClosed(stream)
    }

    private fun notifySuccess() {
        callback?.onStreamOpened(stream)
    }

    @Suppress("LongMethod", "NestedBlockDepth", "ComplexMethod")
    private fun streamData() {
        var source: Source? = null

        LCCLog.log(
            LogMessage(
                "Streaming",
                LogLevel.Debug,
                { startMessage(this) },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )

        val sourceProvider = stream.sourceProvider
        val sinkProvider = stream.sinkProvider

        val buffer = Buffer()

        // start() opens the first source, and later retries use openSource instead. On null the
        // stream fails at once, and because the try/finally below has not been entered yet, the
        // stream must be closed here by hand.
        source = sourceProvider.start()
        if (source == null) {
            logWarn("Streaming", null) { sourceCreateFailedMessage() }
            stream.close()
            notifyFailure()
            return
        } else {
            LCCLog.log(
                LogMessage(
                    "Streaming",
                    LogLevel.Info,
                    { sourceOpenedMessage() },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )
        }

        val sink: Sink
        try {
            // The sink is sized from the source provider and stored on the stream, so
            // stream.close() can reach it. If creation fails, the source is already open but not
            // yet covered by the finally block, hence the explicit closeSource.
            sink = sinkProvider.createSink(sourceProvider.size)
            stream.attachSink(sink)
        } catch (ioe: IOException) {
            LCCLog.log(
                LogMessage(
                    "Streaming",
                    LogLevel.Error,
                    { sinkCreateFailedMessage() },
                    ioe,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )
            closeSource(source)
            stream.close()
            notifyFailure()
            return
        }
        LCCLog.log(
            LogMessage(
                "Streaming",
                LogLevel.Info,
                { sinkCreatedMessage() },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )

        // lastTime marks the start of streaming and never moves, while timer and lastBytes mark
        // the most recent progress report.
        var lastBytes = 0L
        val lastTime = System.currentTimeMillis()
        var totalBytes = 0L
        var timer = System.currentTimeMillis()

        var bytesPerSec = 0L

        // Every return inside this block, and the interrupted path, still runs the finally block,
        // which closes the current source and the stream.
        try {
            // The provider decides completion from the bytes written so far, so the loop can end
            // before the source reports end of data.
            while (!sourceProvider.isFinished(totalBytes)) {
                try {

                    // Reads up to BUFFER_SIZE bytes into buffer. A result of -1 means the source
                    // ended before isFinished was satisfied, which counts as a failure.
                    val readBytes = source!!.read(buffer, BUFFER_SIZE)

                    if (readBytes == -1L) {
                        LCCLog.log(
                            LogMessage(
                                "Streaming",
                                LogLevel.Error,
                                { sourceEmptyMessage() },
                                null,
                                correctedClassFromThisDoNotUse(),
                                Thread.currentThread().name
                            )
                        )
                        notifyFailure()
                        return
                    } else {
                        totalBytes += readBytes
                        // Okio's Sink.write moves exactly readBytes out of buffer, so buffer is
                        // empty again before the next read.
                        sink.write(buffer, readBytes)
                        val tmpTimer = System.currentTimeMillis()
                        // A report happens only after more than RESULT_REPORT_INTERVAL ms, so the
                        // divisor in whole seconds is at least 10 and never zero. Example:
                        // 5,000,000 new bytes over 12,500 ms gives 12500/1000 = 12 with integer
                        // division, and 5,000,000/12 = 416,666 bytes per second.
                        if (timer + RESULT_REPORT_INTERVAL < tmpTimer) {
                            bytesPerSec =
                                (totalBytes - lastBytes) / ((tmpTimer - timer) / DEFAULT_MULTIPLIER)
                            val timeInStream = TimeUnit.MILLISECONDS.toSeconds(tmpTimer - lastTime)
                            // The counters are copied into vals because the log lambda captures
                            // variables, and totalBytes and bytesPerSec keep changing after this
                            // point.
                            val readTotal = totalBytes
                            val currentBytesPerSec = bytesPerSec
                            LCCLog.log(
                                LogMessage(
                                    "Streaming",
                                    LogLevel.Verbose,
                                    {
                                        progressMessage(
                                            this,
                                            readTotal,
                                            currentBytesPerSec,
                                            timeInStream
                                        )
                                    },
                                    null,
                                    correctedClassFromThisDoNotUse(),
                                    Thread.currentThread().name
                                )
                            )
                            timer = System.currentTimeMillis()
                            lastBytes = totalBytes
                        }
                    }
                } catch (ste: SocketTimeoutException) {
                    // SocketTimeoutException extends InterruptedIOException, so it must be caught
                    // before that clause or a timeout would be treated as an interrupt. A timeout
                    // does not count against retryCount, and the source is reopened at totalBytes
                    // without waiting.
                    LCCLog.log(
                        LogMessage(
                            "Streaming",
                            LogLevel.Error,
                            { socketTimeoutMessage() },
                            ste,
                            correctedClassFromThisDoNotUse(),
                            Thread.currentThread().name
                        )
                    )
                    closeSource(source)
                    source = sourceProvider.openSource(totalBytes)
                    if (source == null) {
                        LCCLog.log(
                            LogMessage(
                                "Streaming",
                                LogLevel.Error,
                                { sourceResumeFailedMessage() },
                                null,
                                correctedClassFromThisDoNotUse(),
                                Thread.currentThread().name
                            )
                        )
                        notifyFailure()
                        return
                    }
                } catch (ie: InterruptedIOException) {
                    // Any other InterruptedIOException, such as a thread interrupt during blocking
                    // IO, is turned into an InterruptedException so the outer handler ends the
                    // run; initCause keeps the original exception.
                    throw InterruptedException().apply {
                        initCause(ie)
                    }
                } catch (ioe: IOException) {
                    LCCLog.log(
                        LogMessage(
                            "Streaming",
                            LogLevel.Info,
                            { ioRetryMessage(this) },
                            ioe,
                            correctedClassFromThisDoNotUse(),
                            Thread.currentThread().name
                        )
                    )
                    // Because of the pre-increment, the twelfth IOException gives up: failures 1
                    // to 11 wait and reopen, and failure 12 notifies and returns.
                    if (++retryCount >= RETRY_LIMIT) {
                        LCCLog.log(
                            LogMessage(
                                "Streaming",
                                LogLevel.Error,
                                { giveUpMessage(this) },
                                null,
                                correctedClassFromThisDoNotUse(),
                                Thread.currentThread().name
                            )
                        )
                        notifyFailure()
                        return
                    } else {
                        // Thread.interrupted() also clears the interrupt flag. If an interrupt
                        // arrives during Thread.sleep, it throws InterruptedException, which the
                        // outer handler catches. stream.timeoutMillis is the pause before
                        // reopening.
                        if (Thread.interrupted()) {
                            throw InterruptedException()
                        } else {
                            Thread.sleep(stream.timeoutMillis)
                            // openSource is given totalBytes, the count already written to the
                            // sink.
                            closeSource(source)
                            source = sourceProvider.openSource(totalBytes)
                            if (source == null) {
                                logWarn("Streaming", null) { sourceResumeErrorMessage() }
                                notifyFailure()
                                return
                            }
                        }
                    }
                }
            }
        } catch (ie: InterruptedException) {

            // An interrupt, such as the one sent by StreamTask.cancel or Streamer.shutdown, ends
            // the run without calling either callback.
            LCCLog.log(
                LogMessage(
                    "Streaming",
                    LogLevel.Error,
                    { interruptedMessage() },
                    ie,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )
            return
        } finally {
            closeSource(source)
            stream.close()
        }

        // This is reached only when the loop ends normally. isFinished is checked again for the
        // log, and the rate is the last reported one, which stays zero if the stream finished
        // within the first report interval.
        val streamDuration = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastTime)
        val isSourceExhausted = sourceProvider.isFinished(totalBytes)
        val totalReadBytes = totalBytes
        val finalBytesPerSec = bytesPerSec
        LCCLog.log(
            LogMessage(
                "Streaming",
                LogLevel.Debug,
                {
                    endMessage(
                        this,
                        streamDuration,
                        totalReadBytes,
                        finalBytesPerSec,
                        isSourceExhausted
                    )
                },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )

        // Success is signalled only after the finally block has closed the source and the stream.
        notifySuccess()
    }

    companion object {
        /**
         * RESULT_REPORT_INTERVAL is in milliseconds, and DEFAULT_MULTIPLIER turns milliseconds
         * into seconds for the rate.
         */
        private const val RETRY_LIMIT: Int = 12
        private const val RESULT_REPORT_INTERVAL: Int = 10000
        private const val BUFFER_SIZE: Long = 10 * 1024L
        private const val DEFAULT_MULTIPLIER = 1000L

        private fun crashMessage() = "run(): Streaming crashed with exception"

        /**
         * Companion builders receive the runnable as a parameter because they have no instance;
         * from the companion they can still reach private members such as stream, retryCount and
         * formatBytes.
         */
        private fun startMessage(context: StreamRunnable<*>) =
            "stream(): START - ${context.stream}"
        private fun sourceCreateFailedMessage() = "stream(): Source could not be created. -> Notify on streaming error."
        private fun sourceOpenedMessage() = "stream(): Source opened"
        private fun sinkCreateFailedMessage() = "stream(): Could not create sink. -> Notify on streaming error."
        private fun sinkCreatedMessage() = "stream(): Sink created"
        private fun sourceEmptyMessage() = "stream(): Could not write to sink, source is empty."
        /**
         * Elapsed times are passed in seconds, as DateUtils.formatElapsedTime expects, and byte
         * figures use binary units.
         */
        private fun progressMessage(
            context: StreamRunnable<*>,
            totalBytes: Long,
            bytesPerSec: Long,
            timeInStream: Long
        ) = "stream(): Streaming steam ${context.stream}, " +
                "elapsed time = ${DateUtils.formatElapsedTime(timeInStream)}, " +
                "total bytes read = ${context.formatBytes(totalBytes, false)}, " +
                "bytes per second = ${context.formatBytes(bytesPerSec, false)}"
        private fun socketTimeoutMessage() = "stream(): SocketTimeOutException while reading from source"
        private fun sourceResumeFailedMessage() = "stream(): Source could not be resumed. -> Notify on streaming error."
        private fun ioRetryMessage(streamRunnable: StreamRunnable<*>) =
            "stream(): IOException during streaming, will retry: ${streamRunnable.stream}"
        private fun giveUpMessage(streamRunnable: StreamRunnable<*>) =
            "stream(): Streaming failed ${streamRunnable.retryCount} times. Giving up. -> Notify on streaming error."
        private fun sourceResumeErrorMessage() = "stream(): Source could not be resumed. -> Notify on streaming error."
        private fun interruptedMessage() = "stream(): Stream has been interrupted."
        private fun endMessage(
            context: StreamRunnable<*>,
            streamDuration: Long,
            totalReadBytes: Long,
            bytesPerSecond: Long,
            isSourceExhausted: Boolean
        ) = "stream(): END steam ${context.stream}, " +
                "stream duration = ${DateUtils.formatElapsedTime(streamDuration)}, " +
                "total bytes read = ${context.formatBytes(totalReadBytes, false)}, " +
                "bytes per second = ${context.formatBytes(bytesPerSecond, false)}, " +
                "source exhausted = $isSourceExhausted"
    }
}
