/*
 * Failures of the Bluetooth transport: missing permissions, Bluetooth switched off, or a GATT
 * channel that the device does not offer.
 */
package technology.cariad.cat.genx.bluetooth

sealed class BluetoothError : Throwable() {
    data object ChannelNotFound : BluetoothError()
    data object BluetoothScanPermissionRequiredButMissing : BluetoothError()
    data object BluetoothConnectPermissionRequiredButMissing : BluetoothError()
    data object LocationPermissionRequiredButMissing : BluetoothError()
    data object Disabled : BluetoothError()
}
