/*
 * Converts 16-bit values to and from two-byte arrays in ByteBuffer's default big-endian order,
 * and a flag to its protocol byte.
 */
@file:JvmName("ByteArrayExtensionsKt")

package technology.cariad.cat.genx

import java.nio.ByteBuffer

fun Short.toByteArray(): ByteArray {
    val buffer = ByteBuffer.allocate(2)
    buffer.putShort(this)
    return buffer.array()
}

fun ByteArray.toUShort(): UShort {
    // Any size other than two fails here; for example, bytes 0x01, 0x02 give 258.
    require(this.size == 2) { "Byte array should be 2 but is ${this.size}" }
    return ByteBuffer.wrap(this).short.toUShort()
}

/**
 * A flag as one protocol byte: 0x01 for true, 0x00 for false.
 */
fun Boolean.toByte(): Byte = if (this) 1 else 0
