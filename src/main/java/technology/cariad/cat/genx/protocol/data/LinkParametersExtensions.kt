/*
 * Converts link parameter request and response values to and from fixed-size byte arrays, with
 * each 16-bit value written low byte first. The encoders split every Int field into two bytes. The
 * decoders check the exact length first: 8 bytes for a request and 7 for a response. On a length
 * mismatch they log an error and return null. Otherwise they rebuild each value from two unsigned
 * bytes. A response ends with a raw status byte that is passed through unchanged.
 */
package technology.cariad.cat.genx.protocol.data

import technology.cariad.cat.genx.toUnsignedInt
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse

// Each value is encoded as a little-endian 16-bit integer.
internal fun LinkParameters.RequestValues.toByteArray(): ByteArray {
    // Only the low 16 bits of each field are kept, because toByte drops everything above bits 0–7
    // and bits 8–15. For example, intervalMinFactor 400 (0x0190) becomes the bytes 0x90 and 0x01.
    return byteArrayOf(
        (intervalMinFactor and 0xFF).toByte(),
        (intervalMinFactor shr 8).toByte(),
        (intervalMaxFactor and 0xFF).toByte(),
        (intervalMaxFactor shr 8).toByte(),
        (connectionLatency and 0xFF).toByte(),
        (connectionLatency shr 8).toByte(),
        (connectionTimeoutFactor and 0xFF).toByte(),
        (connectionTimeoutFactor shr 8).toByte(),
    )
}

/**
 * Produces exactly seven bytes: interval, latency and timeout as two bytes each, then
 * linkParameterStatus as the last byte. This layout matches the size check in
 * toLinkParametersResponseValues.
 */
internal fun LinkParameters.ResponseValues.toByteArray(): ByteArray {
    return byteArrayOf(
        (interval and 0xFF).toByte(),
        (interval shr 8).toByte(),
        (latency and 0xFF).toByte(),
        (latency shr 8).toByte(),
        (timeout and 0xFF).toByte(),
        (timeout shr 8).toByte(),
        linkParameterStatus
    )
}

fun ByteArray.toLinkParametersRequestValues(): LinkParameters.RequestValues? {
    // Any other length returns null, including an empty array, so callers must handle a missing
    // result.
    if (size != 8) {
        val message = LogMessage(
            "GenX",
            LogLevel.Error,
            { "toLinkParametersResponseValues(): Bytearray requires size 8 but is '$size' -> Cannot extract LinkParametersRequest" },
            null,
            correctedClassFromThisDoNotUse(),
            Thread.currentThread().name
        )
        LCCLog.log(message)
        return null
    }

    // Masking with 0xFF stops negative bytes from sign-extending. For example, bytes 0x90 and 0x01
    // give 144 + 256 = 400. Every result lies in 0..65535.
    val intervalMin = ((this[0].toInt() and 0xFF) + ((this[1].toInt() and 0xFF) shl 8))
    val imi = ((this[2].toInt() and 0xFF) + ((this[3].toInt() and 0xFF) shl 8))
    val conn_lat = ((this[4].toInt() and 0xFF) + ((this[5].toInt() and 0xFF) shl 8))
    val cot = ((this[6].toInt() and 0xFF) + ((this[7].toInt() and 0xFF) shl 8))
    return LinkParameters.RequestValues(intervalMin, imi, conn_lat, cot)
}

fun ByteArray.toLinkParametersResponseValues(): LinkParameters.ResponseValues? {
    if (size != 7) {
        val message = LogMessage(
            "GenX",
            LogLevel.Error,
            { "toLinkParametersResponseValues(): Bytearray requires size 7 but is '$size' -> Cannot extract LinkParametersResponse" },
            null,
            correctedClassFromThisDoNotUse(),
            Thread.currentThread().name
        )
        LCCLog.log(message)
        return null
    }

    // Each value is built from two bytes, with the low byte first and the second byte shifted into
    // bits 8–15.
    var interval: Int = this[0].toUnsignedInt()
    interval = interval or (this[1].toUnsignedInt() shl 8)

    var latency: Int = this[2].toUnsignedInt()
    latency = latency or (this[3].toUnsignedInt() shl 8)

    var timeout: Int = this[4].toUnsignedInt()
    timeout = timeout or (this[5].toUnsignedInt() shl 8)

    // The status is kept as the signed raw byte, the same form that the encoder writes back out.
    val status: Byte = this[6]

    return LinkParameters.ResponseValues(interval, latency, timeout, status)
}
