/*
 * Reads and writes fields packed at arbitrary bit positions in message buffers, each located by a
 * BitPacket's startBit and length. Buffer bit n is bit n%8 of byte n/8, counted from the least
 * significant bit, and multi-byte values are laid out low byte first. Every setter narrows down to
 * the UByte setter, which changes only the packet's bits. Getters are built on getUByte reads, and
 * the ByteArray getters convert to an unsigned copy first, so they only read the caller's array.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.conversions

import kotlin.math.min
import technology.cariad.cat.remoteparkassistcoremeb.messages.BitPacket

/**
 * Get a boolean from a bit packet of data.
 */
fun ByteArray.getBool(bitPacket: BitPacket): Boolean {

    // A zero-length packet passes this check and reads as false, since getUByte's loop never runs.
    if (bitPacket.length > 1) {
        throw Exception("getBool() for bitPacket: $bitPacket is not valid")
    }

    return (this.getByte(bitPacket) != 0.toByte())
}

/**
 * Set a packet of signed byte data.
 */
fun UByteArray.setValue(value: Byte, bitPacket: BitPacket) {
    this.setValue(value.toUByte(), bitPacket)
}

/**
 * Set a packet of integer data (16 bit signed).
 */
fun UByteArray.setValue(value: Short, bitPacket: BitPacket) {
    this.setValue(value.toUShort(), bitPacket)
}

/**
 * Set a packet of integer data.
 */
fun UByteArray.setValue(value: Int, bitPacket: BitPacket): UByteArray = apply {
    this.setValue(value.toUInt(), bitPacket)
}


/**
 * Set a packet of boolean data.
 */
fun UByteArray.setValue(value: Boolean, bitPacket: BitPacket): UByteArray = apply {

    val data: Byte = if (value) {
        0x01
    } else {
        0x00
    }
    this.setValue(data, bitPacket)
}

/**
 * Set a packet of string data.
 */
fun UByteArray.setValue(value: String, bitPacket: BitPacket) {
    // setValues reads (length+7)/8 bytes from the UTF-8 encoding, so the encoded string must be at
    // least that long; bits beyond the packet are cut off.
    val b = value.encodeToByteArray()
    val ub = UByteArray(b.size) { b[it].toUByte() }
    this.setValues(ub, bitPacket)
}

/**
 * Get a boolean from a bit packet of data.
 */
fun UByteArray.getBool(bitPacket: BitPacket): Boolean {

    if (bitPacket.length > 1) {
        throw Exception("getBool() for bitPacket: $bitPacket is not valid")
    }
    return (this.getByte(bitPacket) != 0.toByte())
}

/**
 * Get a byte from a bit packet of data.
 * Note: This function is for BYTE length packets or less!
 */
fun ByteArray.getByte(bitPacket: BitPacket): Byte {
    if (bitPacket.length > 8) {
        throw Exception("getByte() for bitPacket: $bitPacket is not valid")
    }

    val uByte = this.getUByte(bitPacket)
    return uByte.toByte()
}

/**
 * Get a byte from a bit packet of data.
 * Note: This function is for BYTE length packets or less!
 */
fun UByteArray.getByte(bitPacket: BitPacket): Byte {
    if (bitPacket.length > 8) {
        throw Exception("getByte() for bitPacket: $bitPacket is not valid")
    }

    val uByte = this.getUByte(bitPacket)
    return uByte.toByte()
}

/**
 * Get an integer from a bit packet of data.
 * Note: use this method, getShort or getUShort for WORD length or less bit packets!
 */
fun ByteArray.getInt(bitPacket: BitPacket): Int {
    // The sign comes only from bit 15 via toShort, so narrower fields are not sign-extended: a
    // 12-bit 0xFFF gives 4095, a 16-bit 0xFFFF gives -1.
    return getShort(bitPacket).toInt()
}

/**
 * Get an integer from a bit packet of data.
 * Note: use this method, getShort or getUShort for WORD length or less bit packets!
 */
fun UByteArray.getInt(bitPacket: BitPacket): Int {
    // Packets over 16 bits throw from the second getUByte inside getUShort.
    return getShort(bitPacket).toInt()
}

/**
 * Get a short from a bit packet of data.
 */
fun ByteArray.getShort(bitPacket: BitPacket): Short {
    return this.getUShort(bitPacket).toShort()
}

/**
 * Get a short from a bit packet of data.
 */
fun UByteArray.getShort(bitPacket: BitPacket): Short {
    return this.getUShort(bitPacket).toShort()
}

/**
 * Set a packet of unsigned byte data.
 */
fun UByteArray.setValue(value: UByte, bitPacket: BitPacket) {

    // srcIndex is the byte being written; the inner while loop folds packetStartBit into 0..7 and
    // advances one byte per 8 bits, so startBit may point anywhere in the buffer.
    var srcIndex = 0
    var packetStartBit = bitPacket.startBit

    for (i in 0 until bitPacket.length) {

        while (packetStartBit > 7) {
            srcIndex += 1
            packetStartBit = packetStartBit - 8
        }

        // Value bit i goes to the next position: 0b101 at startBit 6, length 3 sets bit 6 of byte
        // 0, clears bit 7, and sets bit 0 of byte 1.
        val valueBit: UInt = (((value.toUInt() shr i)) and 0x01u)

        // Clearing before OR-ing replaces the old bit instead of merging with it, and the byte's
        // other bits are kept.
        this[srcIndex] = (this[srcIndex] and ((1u shl packetStartBit).toUByte()).inv())
        this[srcIndex] = (this[srcIndex] or (valueBit shl packetStartBit).toUByte())

        packetStartBit += 1
    }
}

/**
 * Set a packet of unsigned integer data.
 */
fun UByteArray.setValue(value: UInt, bitPacket: BitPacket) {

    if (bitPacket.length > 32) {
        throw Exception("UByteArray.setValue(value: $value,  bitPacket: $bitPacket) is not valid! bitPacket.length is > 32")
    }

    if (bitPacket.length <= 8) {
        this.setValue(value.toUByte(), bitPacket)
        return
    }

    if (bitPacket.length <= 16) {
        this.setValue(value.toUShort(), bitPacket)
        return
    }

    // Ensure we account for the whole packet length
    var bitPacketLength = bitPacket.length

    // Set the first word of data!
    this.setValue(
        value.toUShort(),
        BitPacket(bitPacket.startBit, 16)
    )

    bitPacketLength -= 16

    // The bits left after the low word are split into the third byte (up to 8 bits) and the top
    // byte; for example, length 20 at startBit 4 writes 16 bits from bit 4, then value bits 16..19
    // from bit 20, and skips the top byte.
    var len = min(bitPacketLength, 8)

    // Set the third byte of data
    this.setValue(
        ((value and 0x00FF0000u) shr 16).toUByte(),
        BitPacket(bitPacket.startBit + 16, len)
    )

    bitPacketLength -= len

    if (bitPacketLength > 0) {
        len = bitPacketLength

        this.setValue(
            (value shr 24).toUByte(),
            BitPacket(bitPacket.startBit + 24, len)
        )
    }
}

/**
 * Set a packet of unsigned short data.
 */
fun UByteArray.setValue(value: UShort, bitPacket: BitPacket) {

    // The low byte fills the first 8 bits and the high byte the remaining length-8, so a 12-bit
    // packet stores value bits 0..7 and then 8..11.
    if (bitPacket.length > 8) {

        val word: Int = value.toInt()

        this.setValue(
            (word and 0xFF).toUByte(),
            BitPacket(bitPacket.startBit, 8)
        )

        this.setValue(
            (word shr 8).toUByte(),
            BitPacket(bitPacket.startBit + 8, bitPacket.length - 8)
        )
    } else {
        this.setValue(value.toUByte(), bitPacket)
    }
}

/**
 * Set a packet of bit packed unsigned byte data.
 */
fun UByteArray.setValues(values: UByteArray, bitPacket: BitPacket) {

    val len = bitPacket.length
    val startBit = bitPacket.startBit

    for (srcBit in 0 until len) {

        // values is read as one continuous LSB-first bit stream, and bit srcBit lands at
        // startBit+srcBit here; values must hold at least (length+7)/8 bytes.
        val destBit = startBit + srcBit

        val srcIndex = srcBit / 8
        val srcBitOffset = srcBit % 8
        val destIndex = destBit / 8
        val destBitOffset = destBit % 8

        val valueBit: UInt = (((values[srcIndex].toUInt() shr srcBitOffset)) and 0x01u)

        this[destIndex] = (this[destIndex] and ((1u shl destBitOffset).toUByte()).inv())
        this[destIndex] = (this[destIndex] or (valueBit shl destBitOffset).toUByte())
    }
}

/**
 * Get an unsigned byte value from a bit packet of data.
 * Note: This function is for BYTE length packets or less!
 */
fun ByteArray.getUByte(bitPacket: BitPacket): UByte {

    if (bitPacket.length > 8) {
        throw Exception("getUByte() for bitPacket: $bitPacket is not valid")
    }

    return this.toUBytes().getUByte(bitPacket)
}

/**
 * Get an byte value from a bit packet of data.
 * Note: This function is for BYTE length packets or less!
 */
fun UByteArray.getUByte(bitPacket: BitPacket): UByte {

    if (bitPacket.length > 8) {
        throw Exception("getUByte() for bitPacket: $bitPacket is not valid")
    }

    // The first packet bit becomes the least significant result bit.
    var uByte = 0u
    var startBit = bitPacket.startBit
    var sourceIndex = 0

    for (bitPos in 0 until bitPacket.length) {

        while (startBit > 7) {
            sourceIndex += 1
            startBit -= 8
        }

        val bit = ((this[sourceIndex].toUInt()).shr(startBit) and 0x01u)

        if (bit != 0u) {
            uByte = uByte or (1u shl bitPos)
        }

        startBit += 1
    }

    return uByte.toUByte()
}

/**
 * Get an array of bytes from a bit packet of data.
 */
fun UByteArray.getUByteArray(bitPacket: BitPacket): UByteArray {

    val bitPacketLength = bitPacket.length
    // The length is rounded up to whole bytes, so 12 bits gives 2; the unused high bits of the
    // last byte stay 0 because the new array starts zeroed.
    val size = (bitPacketLength + 7) / 8
    val values = UByteArray(size)

    for (bitPos in 0 until bitPacketLength) {

        // Each bit is placed at bitPos in the output, so the result is aligned to bit 0 whatever
        // startBit was.
        val bit = ((this[(bitPacket.startBit + bitPos) / 8].toUInt()).shr((bitPacket.startBit + bitPos) % 8) and 0x01u)

        values[bitPos / 8] = values[bitPos / 8] and ((1u shl (bitPos % 8)).toUByte()).inv()
        values[bitPos / 8] = values[bitPos / 8] or ((bit shl (bitPos % 8)).toUByte())
    }

    return values
}

/**
 * Get an unsigned short value from a bit packet of data.
 */
fun ByteArray.getUShort(bitPacket: BitPacket): UShort {
    return this.toUBytes().getUShort(bitPacket)
}

/**
 * Get a short value from a bit packet of data.
 */
fun UByteArray.getUShort(bitPacket: BitPacket): UShort {

    val uByte1: UByte
    val uByte2: UByte
    val byte2Len: Int

    // Over 8 bits, the read is split into a full low byte and a high byte of length-8 bits; a
    // 12-bit packet puts its last 4 bits into result bits 8..11.
    if (bitPacket.length > 8) {
        uByte1 = getUByte(BitPacket(bitPacket.startBit, 8))
        byte2Len = bitPacket.length - 8

        uByte2 = getUByte(BitPacket(bitPacket.startBit + 8, byte2Len))
    } else {
        uByte1 = getUByte(BitPacket(bitPacket.startBit, bitPacket.length))
        uByte2 = 0u
    }

    return ((uByte1.toUInt()) or (uByte2.toUInt() shl 8)).toUShort()
}


fun ByteArray.toUBytes(): UByteArray {
    // copyOf keeps the result from sharing storage with the source, so writes through the
    // UByteArray do not reach the original; toBytes copies likewise.
    return this.copyOf().asUByteArray()
}

fun UByteArray.toBytes(): ByteArray {
    return this.asByteArray().copyOf()
}

fun UByteArray.getString(bitPacket: BitPacket): String {
    // Decoded as UTF-8; zero bytes from a packet longer than the text remain as NUL characters.
    return this.getUByteArray(bitPacket).asByteArray().decodeToString()
}
