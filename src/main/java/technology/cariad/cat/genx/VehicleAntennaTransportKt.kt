/*
 * Adds shortcut accessors over a transport's identifier and flows, and JvmName fixes the class
 * Java sees as VehicleAntennaTransportKt.
 */
@file:JvmName("VehicleAntennaTransportKt")

package technology.cariad.cat.genx

/**
 * Returns a snapshot of isConnectable, read without suspending.
 */
fun VehicleAntennaTransport.isConnectAllowed(): Boolean {
    return isConnectable.value
}

val VehicleAntennaTransport.antenna : Antenna
    get() = identifier.antenna

val VehicleAntennaTransport.vin : String
    get() = identifier.vin

val VehicleAntennaTransport.Connection.antenna : Antenna
    get() = identifier.antenna

val VehicleAntennaTransport.Connection.vin : String
    get() = identifier.vin

val VehicleAntennaTransport.transportType : TransportType
    get() = identifier.antennaTransportType

/**
 * Masks the sign extension so bytes map to 0..255, e.g. -1 becomes 255.
 */
fun Byte.toUnsignedInt() = toInt() and 0xFF
