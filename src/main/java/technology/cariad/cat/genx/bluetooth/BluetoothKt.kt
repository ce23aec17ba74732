/*
 * Context extensions that fetch the system BluetoothManager and its adapter, giving null when the
 * service is absent or of an unexpected type.
 */
@file:JvmName("BluetoothKt")

package technology.cariad.cat.genx.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context

val Context.bluetoothAdapter: BluetoothAdapter?
    get() = bluetoothManager?.adapter

val Context.bluetoothManager: BluetoothManager?
    get() = getSystemService(Context.BLUETOOTH_SERVICE)?.let {
        if (it is BluetoothManager) {
            it
        } else {
            null
        }
    }
