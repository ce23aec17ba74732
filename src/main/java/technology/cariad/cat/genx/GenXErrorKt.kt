/*
 * Converts between raw core status codes and GenXError values. checkStatus wraps a call that
 * returns a status and turns any non-success code or thrown exception into a CoreGenX error.
 * cgxStatusValue maps an error back to a raw status integer where one applies.
 */
@file:JvmName("GenXErrorKt")

package technology.cariad.cat.genx

import technology.cariad.cat.beaconscanner.BeaconScanner
import technology.cariad.cat.genx.bluetooth.BluetoothError

/**
 * Returns null only when the call yields the success status. Any other status is paired with the
 * text that loadLastStatusMessage returns for it.
 */
fun checkStatus(statusCall: () -> Int): GenXError.CoreGenX? {
    return try {
        val rawStatus = statusCall()
        when (val status = rawStatus.coreGenXStatus) {
            CoreGenXStatus.success -> {
                null
            }
            else -> {
                val statusMessage = status.loadLastStatusMessage()
                GenXError.CoreGenX(status, statusMessage)
            }
        }
    } catch (exception: Throwable) {
        // Any Throwable is reported as the internal status, including one thrown while converting
        // the status or loading its message. A null message becomes the text "null" through
        // toString().
        GenXError.CoreGenX(CoreGenXStatus.internal, exception.message.toString())
    }
}

/**
 * Several permission errors collapse to the same requiredPermissionsMissing code, so this mapping
 * cannot be reversed. Beacon scanner errors other than the two permission cases, and every other
 * GenXError kind, yield null.
 */
val GenXError.cgxStatusValue: Int?
    get() = when (this) {
        is GenXError.CoreGenX -> status.rawValue
        is GenXError.Bluetooth -> {
            // This branch has no else, so the when must stay exhaustive over BluetoothError. A new
            // subtype has to be mapped here before the code compiles.
            when (bluetoothError) {
                is BluetoothError.ChannelNotFound -> CoreGenXStatus.wrongChannel.rawValue
                BluetoothError.BluetoothScanPermissionRequiredButMissing -> CoreGenXStatus.requiredPermissionsMissing.rawValue
                BluetoothError.BluetoothConnectPermissionRequiredButMissing -> CoreGenXStatus.requiredPermissionsMissing.rawValue
                is BluetoothError.Disabled -> CoreGenXStatus.clientDisabled.rawValue
                is BluetoothError.LocationPermissionRequiredButMissing -> CoreGenXStatus.requiredPermissionsMissing.rawValue
            }
        }
        is GenXError.BeaconScanner -> {
            when (beaconScannerError) {
                is BeaconScanner.Error.LocationPermissionRequiredButMissing -> CoreGenXStatus.requiredPermissionsMissing.rawValue
                is BeaconScanner.Error.BluetoothScanPermissionRequiredButMissing -> CoreGenXStatus.requiredPermissionsMissing.rawValue
                else -> null
            }
        }
        else -> null
    }
