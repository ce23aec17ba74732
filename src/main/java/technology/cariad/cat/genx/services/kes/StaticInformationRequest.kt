/*
 * Encodes whether outer antenna credentials are available as a single byte derived from the
 * entry's flag.
 */
package technology.cariad.cat.genx.services.kes

import technology.cariad.cat.genx.toByte

internal enum class StaticInformationRequest(val areOuterAntennaCredentialsAvailable: Boolean) {
    OUTER_CREDENTIALS_NOT_AVAILABLE(false),
    OUTER_CREDENTIALS_AVAILABLE(true);

    companion object {
        const val EXPECTED_SIZE = 1

        /**
         * Compares the first byte with each entry's encoded flag; an empty array or a byte
         * matching neither entry gives null, and trailing bytes are ignored.
         */
        fun fromBytes(byteArray: ByteArray) =
            StaticInformationRequest.entries.firstOrNull { request ->
                request.areOuterAntennaCredentialsAvailable.toByte() == byteArray.firstOrNull()
            }
    }

    val byteArray: ByteArray = byteArrayOf(this.areOuterAntennaCredentialsAvailable.toByte())
}
