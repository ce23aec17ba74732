/*
 * Reads one bit field of a message by first encoding the whole message with toBytes.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages

import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getUByte

fun MessageImplementation.getUByte(bitPacket: BitPacket): UByte = toBytes().getUByte(bitPacket)
