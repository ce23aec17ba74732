/*
 * The beacon configuration of an antenna as exchanged with the vehicle (BL3 beacon get/update):
 * major and minor, where the configuration comes from, and an optional time stamp in
 * milliseconds. On the wire: major and minor as 16-bit big-endian values, the source byte, then
 * the time stamp as a 64-bit big-endian value when present.
 */
package technology.cariad.cat.genx.protocol.data

import java.nio.ByteBuffer

data class BeaconInformation(
    val major: UShort,
    val minor: UShort,
    val source: Source,
    val timestamp: Long?,
) {
    enum class Source(val rawValue: Byte) {
        OFFLINE(0),
        ONLINE(1),
    }

    fun toByteArray(): ByteArray =
        ByteBuffer.allocate(if (timestamp == null) 5 else 13).apply {
            putShort(major.toShort())
            putShort(minor.toShort())
            put(source.rawValue)
            timestamp?.let { putLong(it) }
        }.array()
}

/**
 * Null when the size fits neither form or the source byte is unknown.
 */
fun ByteArray.toBeaconInformation(): BeaconInformation? {
    if (size != 5 && size != 13) return null
    val buffer = ByteBuffer.wrap(this)
    val major = buffer.getShort().toUShort()
    val minor = buffer.getShort().toUShort()
    val sourceByte = buffer.get()
    val source = BeaconInformation.Source.entries.firstOrNull { it.rawValue == sourceByte } ?: return null
    return BeaconInformation(major, minor, source, if (size == 13) buffer.getLong() else null)
}
