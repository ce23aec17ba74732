/*
 * Writes queued string packets to one TCP socket on a dedicated thread. Callers enqueue through
 * sendPacket from any thread, and run drains the queue in order, writing each packet to the
 * socket's output stream. The delegate's running flag controls the loop and also decides whether
 * failures are reported: once it is cleared, errors and interrupts during shutdown are ignored.
 * Write or stream failures that happen while running are logged and passed to
 * notifyConnectionFailed.
 */
package technology.cariad.cat.rhmi.discovery.legacy

import java.io.IOException
import java.net.Socket
import java.util.concurrent.LinkedBlockingDeque
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse

/**
 * Message sender thread for TCP sockets.
 */
class TCPSenderThread(private val delegate: TCPConnectionDelegate, private val socket: Socket) :
    Thread("TCPSenderThread${socket.inetAddress}:${socket.localPort}") {

    /**
     * Unbounded deque used as a FIFO: add appends at the tail and take removes from the head.
     */
    val packetQueue = LinkedBlockingDeque<String>()

    /**
     * Does not block and does not check whether the thread is still running, so packets added
     * after it stops stay in the queue.
     */
    fun sendPacket(packet: String) {
        packetQueue.add(packet)
    }

    override fun run() {
        super.run()

        LCCLog.log(
            LogMessage(
                "RHMIService",
                LogLevel.Debug,
                { startedMessage() },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )

        try {
            // use closes the output stream when the loop ends or throws; closing a socket's output
            // stream also closes the socket.
            socket.getOutputStream().use { outputStream ->
                while (delegate.getRunningFlag().get()) {

                    // Reset on each pass so that an interrupted wait skips the write and returns
                    // to the flag check.
                    var packet: String? = null
                    try {
                        // Blocks while the queue is empty; an interrupt wakes it, and if the
                        // running flag has been cleared the loop then ends without logging.
                        packet = packetQueue.take()
                    } catch (e: InterruptedException) {
                        if (delegate.getRunningFlag().get()) {
                            LCCLog.log(
                                LogMessage(
                                    "RHMIService",
                                    LogLevel.Error,
                                    { interruptedMessage() },
                                    e,
                                    correctedClassFromThisDoNotUse(),
                                    Thread.currentThread().name
                                )
                            )
                        }
                    }

                    if (packet != null) {
                        try {
                            // Kotlin's toByteArray encodes as UTF-8 and adds no delimiter, so any
                            // framing must already be part of the packet string.
                            outputStream.write(packet.toByteArray())
                        } catch (e: IOException) {
                            if (delegate.getRunningFlag().get()) {
                                LCCLog.log(
                                    LogMessage(
                                        "RHMIService",
                                        LogLevel.Error,
                                        { sendFailedMessage(packet) },
                                        e,
                                        correctedClassFromThisDoNotUse(),
                                        Thread.currentThread().name
                                    )
                                )
                                // The loop keeps running after this report and ends only when the
                                // delegate clears the flag.
                                delegate.notifyConnectionFailed()
                            }
                        }
                    }
                }

                LCCLog.log(
                    LogMessage(
                        "RHMIService",
                        LogLevel.Debug,
                        { exitingMessage() },
                        null,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name
                    )
                )
            }

        } catch (e: IOException) {

            // Reached if the output stream cannot be obtained or fails to close; it is reported
            // only while the thread is still meant to run.
            if (delegate.getRunningFlag().get()) {
                LCCLog.log(
                    LogMessage(
                        "RHMIService",
                        LogLevel.Error,
                        { outputStreamFailedMessage() },
                        e,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name
                    )
                )
                delegate.notifyConnectionFailed()
            }
        }
    }

    companion object {

        fun startedMessage(): String {
            return "run(): TCPSenderThread started."
        }

        fun interruptedMessage(): String {
            return "run(): InterruptedException while waiting for a packet."
        }

        fun sendFailedMessage(packet: String?): String {
            return "run(): Failed to send packet $packet. -> Notify TCP Connection failed."
        }

        fun exitingMessage(): String {
            return "run(): TCPSenderThread exiting."
        }

        fun outputStreamFailedMessage(): String {
            return "run(): IOException while trying to get socket output stream. -> Notify TCP connection failed."
        }
    }
}
