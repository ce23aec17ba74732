/*
 * Defines the on-disk layout of a cached image: PNG bytes, then an 8-byte big-endian expiry in
 * epoch seconds, one byte giving that expiry's length, then a four-byte marker made of the magic
 * bytes and one final byte. Decoding works back from the end of the file. It checks the marker,
 * reads the expiry and rejects expired entries, and only then decodes the bitmap from the front.
 */
package technology.cariad.cat.imagecache

import android.graphics.BitmapFactory
import java.nio.ByteBuffer
import java.time.Instant
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse

private val magicBytes = arrayOf(
    81.toByte(),
    77.toByte(),
    118.toByte()
) // Magic Bytes: QMv

private val markerBytes = magicBytes + 2.toByte()

/**
 * Big-endian, the ByteBuffer default, which matches the read in readExpirySeconds.
 */
private fun Long.toBytes(): ByteArray {
    val buffer = ByteBuffer.allocate(Long.SIZE_BYTES)
    buffer.putLong(this)
    return buffer.array()
}

internal fun encodeCachedFile(imageBytes: ByteArray, expiresAt: Instant): ByteArray {
    val headerPayload = expiresAt.epochSecond.toBytes()

    // Payload + Header Payload + Header-Payload Size + Marker
    return imageBytes + headerPayload + headerPayload.size.toByte() + markerBytes.toByteArray()
}

// The trailer without its last byte has to equal the magic bytes
internal fun hasMagic(byteArray: ByteArray): Boolean {
    // Arrays shorter than the marker cannot hold a trailer, and this check also keeps readTrailer
    // from getting a negative count.
    if (byteArray.size < markerBytes.size) return false
    return readTrailer(byteArray).dropLast(1) == magicBytes.toList()
}

internal fun extractPayload(byteArray: ByteArray): ByteArray {
    val headerDataLength = readHeaderLength(byteArray)
    val headerMetadataLength = headerDataLength + 1 // Length Byte + Data
    // For a 100-byte image the file is 113 bytes; dropping the last 5 leaves 108, and dropping the
    // first 100 of those leaves the 8 expiry bytes.
    return byteArray.dropLast(markerBytes.size + 1)
        .drop(byteArray.size - (headerMetadataLength + markerBytes.size))
        .toByteArray()
}

internal fun readHeaderLength(byteArray: ByteArray): Int {
    // This is the byte just before the marker; in a 113-byte file that is index 108, and it holds
    // 8.
    return byteArray[byteArray.size - (markerBytes.size + 1)].toInt()
}

internal fun ByteArray.decodeCachedImage(): CachedImage? {
    if (!hasMagic(this)) return null
    val trailer = readTrailer(this)

    // hasMagic ignores the last byte, so this comparison also checks the final marker byte.
    if (trailer != markerBytes.toList()) return null

    val payload = extractPayload(this)

    val expiresAt = payload.readExpirySeconds().let { seconds ->
        Instant.ofEpochSecond(seconds)
    }

    // An expired entry returns null just like a damaged one.
    if (expiresAt <= Instant.now()) return null

    // For the 113-byte file, 113 − (4 + 8 + 1) = 100 leading bytes go to BitmapFactory.
    val bitmapLength = this.size - (trailer.size + payload.size + 1) // 1 - Header Payload Size Byte

    try {
        val bitmap = BitmapFactory.decodeByteArray(this, 0, bitmapLength)

        return CachedImage(
            bitmap,
            expiresAt
        )
    } catch (e: Exception) {
        val message = LogMessage(
            "ImageCache",
            LogLevel.Error,
            { "restoreCachedImage(): Failed to restore cached image. -> Return null" },
            e,
            correctedClassFromThisDoNotUse(),
            Thread.currentThread().name
        )
        LCCLog.log(message)
        return null
    }
}

internal fun ByteArray.readExpirySeconds(): Long {
    // Fewer than 8 bytes yield 0, the epoch, which decodeCachedImage treats as already expired.
    return if (size >= 8) {
        val buffer = ByteBuffer.allocate(this.size)
        buffer.put(this)
        buffer.getLong(0)
    } else { 0 }
}

internal fun readTrailer(byteArray: ByteArray): List<Byte> {
    // The array must hold at least four bytes; hasMagic checks this before callers get here.
    return byteArray.drop(byteArray.size - markerBytes.size)
}
