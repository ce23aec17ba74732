/*
 * Models the five-byte static information reply and converts it to and from bytes. fromBytes
 * splits the buffer into a three-byte version, a platform byte and a flag byte, and byteArray
 * joins them back in the same order. equals and hashCode compare the arrays by content, because
 * Kotlin arrays otherwise compare by identity.
 */
package technology.cariad.cat.genx.services.kes

import technology.cariad.cat.genx.toByte

internal data class StaticInformationResponse(
    val keyExchangeServiceVersion: ByteArray,
    val platform: Byte,
    val areOuterAntennaKeysRequired: Boolean
) {
    companion object {
        const val EXPECTED_SIZE = 5

        // Layout: 3 version bytes, 1 platform byte, 1 flag byte
        fun fromBytes(byteArray: ByteArray): StaticInformationResponse? {
            // Input shorter than five bytes gives null, and bytes after the fifth are ignored.
            if (byteArray.size < EXPECTED_SIZE) return null

            return StaticInformationResponse(
                keyExchangeServiceVersion = byteArray.take(3).toByteArray(),
                platform = byteArray[3],
                areOuterAntennaKeysRequired = byteArray[4] == 0x01.toByte()
            )
        }
    }

    val byteArray: ByteArray = keyExchangeServiceVersion + platform +
            areOuterAntennaKeysRequired.toByte()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StaticInformationResponse) return false

        if (platform != other.platform) return false
        if (areOuterAntennaKeysRequired != other.areOuterAntennaKeysRequired) return false
        if (!keyExchangeServiceVersion.contentEquals(other.keyExchangeServiceVersion)) return false
        if (!byteArray.contentEquals(other.byteArray)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = platform.hashCode()
        result = 31 * result + areOuterAntennaKeysRequired.hashCode()
        result = 31 * result + keyExchangeServiceVersion.contentHashCode()
        result = 31 * result + byteArray.contentHashCode()
        return result
    }
}
