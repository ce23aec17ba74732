/*
 * Public contract for a TCP socket tied to an Android Network. Callers connect, obtain streams,
 * then send raw bytes, and every step reports its outcome as a Result value.
 */
package technology.cariad.cat.genx.wifi

import android.net.Network
import java.io.Closeable
import java.io.InputStream
import java.io.OutputStream
import java.net.Inet4Address

interface WifiSocket : Closeable {
    val serverIPAddress: Inet4Address
    val serverPort: Int
    val network: Network

    val isClosed: Boolean
    val isConnected: Boolean

    fun bindSocketWithNetwork(network: Network): Result<Unit>

    fun connect(): Result<Unit>

    fun getInputStream(): Result<InputStream>
    fun getOutputStream(): Result<OutputStream>

    fun send(bytes: ByteArray): Result<Unit>
}
