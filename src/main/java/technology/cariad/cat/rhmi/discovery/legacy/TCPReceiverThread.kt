/*
 * Reads packets from one TCP socket on a dedicated thread and hands each to the delegate. A packet
 * is a header of "name:value" lines (Content-Length in bytes, encrypted true or false), an empty
 * line, then the content; encrypted content is decrypted by the delegate first. Read failures
 * while the delegate's running flag is set are reported as a failed connection.
 */
package technology.cariad.cat.rhmi.discovery.legacy

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import java.net.Socket
import java.util.concurrent.atomic.AtomicBoolean
import technology.cariad.cat.lcclog.logWarn

/**
 * Message receiver thread for TCP sockets.
 */
class TCPReceiverThread(private val delegate: Delegate, private val socket: Socket) :
    Thread("TCPReceiverThread${socket.inetAddress}:${socket.localPort}") {

    /**
     * Callbacks of the receiver; it also serves the sender thread of the same connection.
     */
    interface Delegate : TCPConnectionDelegate {
        fun signalTCPConnectionFailed()
        fun handlePacket(packet: String, encrypted: Boolean)
        fun decrypt(encryptedPacket: String): String
        fun runningFlag(): AtomicBoolean

        override fun notifyConnectionFailed() = signalTCPConnectionFailed()
        override fun getRunningFlag(): AtomicBoolean = runningFlag()
    }

    override fun run() {
        try {
            val input = BufferedInputStream(socket.getInputStream())
            while (delegate.runningFlag().get()) {
                val headers = readHeaders(input)
                val length = headers["Content-Length"]?.toIntOrNull()
                    ?: throw IOException("Packet without Content-Length")
                val encrypted = headers["encrypted"].toBoolean()
                val bytes = ByteArray(length)
                var read = 0
                while (read < length) {
                    val count = input.read(bytes, read, length - read)
                    if (count < 0) throw EOFException()
                    read += count
                }
                val content = String(bytes)
                delegate.handlePacket(if (encrypted) delegate.decrypt(content) else content, encrypted)
            }
        } catch (e: Exception) {
            if (delegate.runningFlag().get()) {
                logWarn("RHMIService", e) { "run(): Reading from the TCP socket failed." }
                delegate.signalTCPConnectionFailed()
            }
        }
    }

    /**
     * Reads header lines up to the empty line that ends them.
     */
    private fun readHeaders(input: InputStream): Map<String, String> {
        val headers = mutableMapOf<String, String>()
        while (true) {
            val line = ByteArrayOutputStream()
            while (true) {
                val b = input.read()
                if (b < 0) throw EOFException()
                if (b == '\n'.code) break
                line.write(b)
            }
            val text = line.toString().trim()
            if (text.isEmpty()) {
                if (headers.isEmpty()) continue
                return headers
            }
            headers[text.substringBefore(':').trim()] = text.substringAfter(':').trim()
        }
    }
}
