/*
 * Runs a blocking accept loop on the RHMI service's TCP server socket and passes each accepted
 * client socket to the service. On every pass the loop asks the service whether it is still active
 * and which server socket to use, so closing or replacing that socket from outside ends or
 * redirects the wait. Accept errors never end the thread on their own; only an inactive service or
 * a null server socket does.
 */
package technology.cariad.cat.rhmi.discovery.legacy

import java.io.IOException
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketException
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn
import technology.cariad.cat.rhmi.service.RhmiService

/**
 * Wrapper of the RHMI service. It takes in an RHMI service instance and
 * waits for connections. In case a connection was established, the socket
 * gets handed over to the RHMI service.
 */
class ConnectionListenerThread(
    private val rhmiService: RhmiService
) : Thread("ConnectionListenerThread") {

    override fun run() {
        super.run()

        while (rhmiService.isActive()) {
            // A null server socket leaves nothing to listen on, so the thread ends instead of
            // looping.
            val socket = rhmiService.getIncomingServerSocket() ?: break

            // Wait for a connection on the TCP server socket.
            LCCLog.log(
                LogMessage(
                    "RHMIService",
                    LogLevel.Debug,
                    { waitingMessage(socket) },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )

            try {
                // Blocks until a client connects or the server socket is closed.
                val incomingSocketTCP = socket.accept()
                LCCLog.log(
                    LogMessage(
                        "RHMIService",
                        LogLevel.Debug,
                        { clientConnectedMessage(incomingSocketTCP) },
                        null,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name
                    )
                )

                rhmiService.handleIncomingSocket(incomingSocketTCP)

            } catch (e: IOException) {

                // Closing the server socket is the expected way to wake this blocking accept, so
                // it is not logged; the loop condition then decides whether to stop.
                if (e is SocketException && e.message?.contains("socket closed", ignoreCase = true) == true) {
                    continue
                }

                this.logWarn("RHMIService", e) { acceptErrorMessage(this) }
                continue
            }
        }
    }

    companion object {

        fun waitingMessage(socket: ServerSocket): String {
            return "run(): Waiting for TCP connection on ${socket.localPort}"
        }

        fun clientConnectedMessage(socket: Socket): String {
            return "run(): Client connected on ${socket.inetAddress}:${socket.port}"
        }

        fun acceptErrorMessage(thread: ConnectionListenerThread): String {
            return "run(): Error accepting connection on TCP socket (isHttpServerRunning = ${thread.rhmiService.isHttpServerRunning()}, service isActive = ${thread.rhmiService.isActive()}."
        }
    }
}
