/*
 * Packs a GenX message address into a Long and unpacks it again. Bits 40 to 63 hold the 24-bit
 * service ID, bits 32 to 39 the message ID, and bits 24 to 31 the direction byte. The low 24 bits
 * are always left zero. The Long constructor and Long.toAddress both decode this layout, and
 * rawValue re-encodes it, so a round trip drops any content in the low 24 bits.
 */
package technology.cariad.cat.genx.protocol

import technology.cariad.cat.genx.protocol.AddressDirection.Companion.asAddressDirection

private const val GLOBAL_SERVICE_ID_SHIFT = 40
private const val GLOBAL_MESSAGE_ID_SHIFT = 32
private const val METADATA_SHIFT = 24

/**
 * Describes an address of a GenX message.
 */
data class Address internal constructor(
    val globalServiceID: GlobalServiceID,
    val globalMessageID: UByte,
    val addressDirection: AddressDirection
) {
    /**
     * The service-ID mask and shift run on ULong, so the shift is logical. For example,
     * 0x5645480101000000 decodes to service 0x564548, message 1 and VehicleToPhone.
     */
    constructor(rawValue: Long) : this(
        globalServiceID = GlobalServiceID.asGlobalServiceID(((rawValue.toULong() and 0xffffff0000000000uL) shr GLOBAL_SERVICE_ID_SHIFT).toUInt()),
        globalMessageID = ((rawValue and 0x000000ff00000000) shr GLOBAL_MESSAGE_ID_SHIFT).toUByte(),
        addressDirection = ((rawValue and 0x00000000ff000000) shr METADATA_SHIFT).toByte().asAddressDirection(),
    )

    /**
     * Computed once at construction. vehicleDataRequest yields 0x5645480000000000 because its
     * message ID and direction are both zero.
     */
    val rawValue: Long = ((globalServiceID.asUInt().toULong() shl GLOBAL_SERVICE_ID_SHIFT) or
            (globalMessageID.toULong() shl GLOBAL_MESSAGE_ID_SHIFT) or
            (addressDirection.rawValue.toULong() shl METADATA_SHIFT)).toLong()

    @OptIn(ExperimentalStdlibApi::class, ExperimentalUnsignedTypes::class)
    override fun toString(): String {
        return "Address(globalServiceID=$globalServiceID, globalMessageID=$globalMessageID, " +
                "addressDirection=$addressDirection, rawValue=${rawValue.toULong().toHexString()})"
    }

    companion object {
        /**
         * Standard address for vehicle data requests.
         */
        val vehicleDataRequest = Address(
            globalServiceID = GlobalServiceID(86u, 69u, 72u),
            globalMessageID = 0u,
            addressDirection = AddressDirection.PhoneToVehicle
        )

        /**
         * Standard address for vehicle data responses and notifications.
         */
        val vehicleDataResponse = Address(
            globalServiceID = GlobalServiceID(86u, 69u, 72u),
            globalMessageID = 1u,
            addressDirection = AddressDirection.VehicleToPhone
        )
    }
}

fun Long.toHexString(): String = "0x" + this.toString(16)

/**
 * Uses the same layout as the Long constructor, but reads the three service-ID bytes one by one,
 * each shifted and masked with 0xff.
 */
fun Long.toAddress(): Address {
    return Address(
        globalServiceID = GlobalServiceID(
            first = ((this shr 56) and 0xff).toUByte(),
            second = ((this shr 48) and 0xff).toUByte(),
            third = ((this shr GLOBAL_SERVICE_ID_SHIFT) and 0xff).toUByte()
        ),
        globalMessageID = ((this shr GLOBAL_MESSAGE_ID_SHIFT) and 0xff).toUByte(),
        addressDirection = ((this shr METADATA_SHIFT) and 0xff).toUByte().asAddressDirection()
    )
}
