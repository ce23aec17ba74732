/*
 * Outgoing side of the link: sends payloads to the car, and connects and disconnects.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.connection

interface P2CCommunicating {
    fun sendData(payload: ByteArray, address: Long, priority: Byte, requiresQueuing: Boolean)
    fun connect()
    fun disconnect()
}
