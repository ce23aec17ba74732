/*
 * Orders protocol versions and converts them to and from three-byte arrays in major, minor, patch
 * order.
 */
package technology.cariad.cat.genx.protocol.data

import technology.cariad.cat.lcclog.logWarn

/**
 * Compares major, then minor, then patch, and the first part that differs decides the result. For
 * example, 1.2.0 against 1.1.9 returns 1, and equal versions return 0.
 */
internal operator fun ProtocolVersion.compareTo(other: ProtocolVersion): Int {
    if (major > other.major) {
        return 1
    }

    if (other.major > major) {
        return -1
    }

    if (minor > other.minor) {
        return 1
    }

    if (other.minor > minor) {
        return -1
    }

    if (patch > other.patch) {
        return 1
    }

    if (other.patch > patch) {
        return -1
    }

    return 0
}

internal fun ProtocolVersion.toByteArray(): ByteArray {
    return byteArrayOf(major.toByte(), minor.toByte(), patch.toByte())
}

internal fun ByteArray.toProtocolVersion(): ProtocolVersion? {
    // Any length other than 3 logs a warning and returns null.
    if (size != 3) {
        logWarn("GenX", null) { "toProtocolVersion(): Bytearray requires size 3 but is '$size' -> Cannot extract ProtocolVersion" }
        return null
    }

    // toUByte reinterprets the signed byte, so a stored -1 reads back as 255.
    val major = get(0).toUByte()
    val minor = get(1).toUByte()
    val patch = get(2).toUByte()

    return ProtocolVersion(major, minor, patch)
}
