/*
 * Models the direction byte of an address as two known singletons, plus Other for every remaining
 * value. The base class defines equality and hashing by the raw byte.
 */
package technology.cariad.cat.genx.protocol

/**
 * Describes the basic direction of the C2P message.
 */
sealed class AddressDirection constructor(internal val rawValue: UByte) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is AddressDirection) {
            return false
        }
        return rawValue == other.rawValue
    }

    override fun hashCode(): Int = rawValue.hashCode()

    override fun toString(): String = "${javaClass.simpleName}(rawValue=$rawValue)"

    /**
     * Phone to vehicle. Phone initiated direction of the message.
     */
    data object PhoneToVehicle : AddressDirection(0u)

    /**
     * Vehicle to phone. Vehicle initiated direction of the message.
     */
    data object VehicleToPhone : AddressDirection(1u)

    /**
     * Two Other instances carrying the same byte compare equal and hash alike through the base
     * equals and hashCode.
     */
    class Other(rawValue: UByte) : AddressDirection(rawValue)

    companion object {
        /**
         * The signed byte is reinterpreted as unsigned first, so -1 becomes 255 and lands in
         * Other.
         */
        fun Byte.asAddressDirection(): AddressDirection = toUByte().asAddressDirection()

        /**
         * Byte 0 maps to PhoneToVehicle and byte 1 to VehicleToPhone. Any other value, such as 2,
         * becomes Other(2u), so decoding never fails.
         */
        fun UByte.asAddressDirection(): AddressDirection =
            when (this) {
                PhoneToVehicle.rawValue -> PhoneToVehicle
                VehicleToPhone.rawValue -> VehicleToPhone
                else -> Other(this)
            }
    }
}
