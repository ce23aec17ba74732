/*
 * A three-part protocol version where each part fits in one unsigned byte, matching its three-byte
 * wire form.
 */
package technology.cariad.cat.genx.protocol.data

data class ProtocolVersion(
    val major: UByte,
    val minor: UByte,
    val patch: UByte,
)
