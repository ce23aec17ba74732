/*
 * One car-to-phone protocol message: its address, send priority, whether it must be queued, and
 * its payload.
 */
package technology.cariad.cat.genx.protocol

data class Message(
    val address: Address,
    val priority: Priority,
    val requiresQueuing: Boolean,
    val data: ByteArray,
)
