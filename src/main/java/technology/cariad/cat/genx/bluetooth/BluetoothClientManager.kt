/*
 * Turns integer codes from the Bluetooth adapter state and from BLE scan failures into readable
 * labels for logs. Each when falls back to Unknown(code), so an unmapped value still shows its
 * number, for example 99 becomes Unknown(99).
 */
package technology.cariad.cat.genx.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback

/**
 * Converts the current Bluetooth state to a human-readable string.
 *
 * @return The readable Bluetooth state as [String].
 */
fun Int.readableBluetoothState() = when (this) {
    BluetoothAdapter.STATE_OFF -> "OFF"
    BluetoothAdapter.STATE_ON -> "ON"
    BluetoothAdapter.STATE_TURNING_OFF -> "TURNING_OFF"
    BluetoothAdapter.STATE_TURNING_ON -> "TURNING_ON"
    // The BLE-only states are matched by literal codes, which the labels name, instead of by named
    // constants.
    15 -> "BLE_ON"
    16 -> "BLE_TURNING_OFF"
    14 -> "BLE_TURNING_ON"
    else -> "Unknown($this)"
}

/**
 * Converts the current Bluetooth scan error cause to a human-readable string.
 *
 * @return The readable Bluetooth scan error cause as [String].
 */
fun Int.readableScanError() = when (this) {
    ScanCallback.SCAN_FAILED_ALREADY_STARTED -> "ALREADY_STARTED"
    ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED -> "APPLICATION_REGISTRATION_FAILED"
    ScanCallback.SCAN_FAILED_INTERNAL_ERROR -> "INTERNAL_ERROR"
    ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED -> "FEATURE_UNSUPPORTED"
    ScanCallback.SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES -> "SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES"
    ScanCallback.SCAN_FAILED_SCANNING_TOO_FREQUENTLY -> "SCAN_FAILED_SCANNING_TOO_FREQUENTLY"
    else -> "Unknown($this)"
}
