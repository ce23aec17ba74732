/*
 * Maps the one-byte outer antenna key exchange status to and from its wire form.
 */
package technology.cariad.cat.genx.services.kes

internal enum class OuterAntennaKeyExchangeStatus(val byte: Byte) {
    SUCCEEDED(0x00),
    FAILED(0x01),
    CANCELED(0x02);

    companion object {
        const val EXPECTED_SIZE = 1

        /**
         * Only the first byte is read, so extra bytes are ignored; an empty array or an unknown
         * value gives null.
         */
        fun fromBytes(byteArray: ByteArray) =
            OuterAntennaKeyExchangeStatus.entries.firstOrNull { status ->
                status.byte == byteArray.firstOrNull()
            }
    }

    val byteArray: ByteArray = byteArrayOf(byte)
}
