/*
 * Declares the beacon scanner contract together with the helpers a caller uses before scanning.
 * create builds a BeaconScannerImpl on Dispatchers.Default under the given SupervisorJob or a new
 * one. The two permission checks follow Android 12's change in which permission scanning needs,
 * and getStatus asks the AltBeacon BeaconManager whether Bluetooth LE is usable. Status describes
 * the result of that check, and Error names the failures that block scanning, including any status
 * other than BleEnabled. Closing ends the scanner's lifetime.
 */
package technology.cariad.cat.beaconscanner

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import java.io.Closeable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.StateFlow

import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BleNotAvailableException

interface BeaconScanner : Closeable {

    val beaconsState: StateFlow<Set<BeaconProximity>>

    val beacons: List<Beacon>

    val isScanning: Boolean

    suspend fun startScanning(): Error?

    suspend fun stopScanning()

    suspend fun updateBeacons(beacons: List<Beacon>)

    sealed class Status {

        data object BleEnabled : Status()

        data object BleNotEnabled : Status()

        data class NotAvailable(
            val reason: BleNotAvailableException,
        ) : Status()
    }

    sealed class Error(override val message: String) : Throwable() {
        data object BluetoothScanPermissionRequiredButMissing : Error("The permission '${Manifest.permission.BLUETOOTH_SCAN}' is required but missing")

        data object LocationPermissionRequiredButMissing : Error("The permission '${Manifest.permission.ACCESS_FINE_LOCATION}' is required but missing.")

        /**
         * Covers BleNotEnabled and NotAvailable; the message embeds each status's toString, which
         * for a data object is just its name.
         */
        data class InvalidStatus(
            val status: Status,
        ) : Error("Status '$status' is not '${Status.BleEnabled}'.")
    }

    companion object {

        fun create(
            context: Context,
            supervisorJob: Job = SupervisorJob(),
        ): BeaconScanner = BeaconScannerImpl(
            context,
            supervisorJob,
            Dispatchers.Default,
        )

        // BLUETOOTH_SCAN only exists from Android 12 (API 31) on
        fun hasBluetoothScanPermission(context: Context): Boolean =
            Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            context.checkSelfPermission(
                Manifest.permission.BLUETOOTH_SCAN,
            ) == PackageManager.PERMISSION_GRANTED

        // From Android 12 (API 31) on, location is not required for scanning
        fun hasLocationPermission(context: Context): Boolean =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ||
            context.checkSelfPermission(
            Manifest.permission.ACCESS_FINE_LOCATION,
            ) == PackageManager.PERMISSION_GRANTED

        fun getStatus(context: Context): Status {
            return try {
                // A false result means Bluetooth LE exists but is switched off; when it is missing
                // or unusable, the library throws BleNotAvailableException, which becomes
                // NotAvailable with the cause kept.
                if (!BeaconManager.getInstanceForApplication(context).checkAvailability()) {
                    Status.BleNotEnabled
                } else {
                    Status.BleEnabled
                }
            } catch (reason: BleNotAvailableException) {
                Status.NotAvailable(reason)
            }
        }
    }
}
