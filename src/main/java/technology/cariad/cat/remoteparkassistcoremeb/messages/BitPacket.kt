/*
 * Names one field inside a message payload by its first bit and its width in bits.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages

data class BitPacket(val startBit: Int, val length: Int)
