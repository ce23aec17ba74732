/*
 * Holds a service ID as three bytes that pack big-endian into a 24-bit UInt and unpack from one.
 * asUInt and asGlobalServiceID are inverses on the low 24 bits, which Address relies on for its
 * top 24 bits.
 */
package technology.cariad.cat.genx.protocol

/**
 * Represents a global GenX service ID.
 */
data class GlobalServiceID(
    internal val first: UByte,
    internal val second: UByte,
    internal val third: UByte,
) {

    /**
     * toUByte keeps only the low byte of each char code, so codes above 255 are truncated.
     */
    constructor(
        first: Char,
        second: Char,
        third: Char,
    ) : this (
        first = first.code.toUByte(),
        second = second.code.toUByte(),
        third = third.code.toUByte(),
    )

    internal fun asUInt(): UInt {
        return (first.toUInt() shl 16) + (second.toUInt() shl 8) + third.toUInt()
    }

    @OptIn(ExperimentalStdlibApi::class, ExperimentalUnsignedTypes::class)
    override fun toString(): String {
        return "GlobalServiceID" +
                "(${first.toInt().toChar()}${second.toInt().toChar()}${third.toInt().toChar()}, " +
                "raw=0x${first.toHexString()}${second.toHexString()}${third.toHexString()})"
    }

    companion object {
        /**
         * Bits above the low 24 are discarded by the toUByte truncations. For example, 0x564548
         * gives 0x56, 0x45 and 0x48.
         */
        internal fun asGlobalServiceID(value: UInt): GlobalServiceID {
            return GlobalServiceID(
                (value shr 16).toUByte(),
                (value shr 8).toUByte(),
                value.toUByte(),
            )
        }
    }

}
