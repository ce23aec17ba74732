/*
 * Collects the GATT identifiers and timing constants for the vehicle antennas and offers static
 * checks for BLE support, adapter state and the runtime permissions needed for scanning and
 * connecting. The permission checks split at API 31: below it only fine location is checked, and
 * from it on only BLUETOOTH_SCAN and BLUETOOTH_CONNECT, so requiring all three gives the right
 * answer on any version. isBleEnabled first checks the system feature, then the adapter through
 * the Context.bluetoothManager extension, treating a missing manager or adapter as disabled.
 * ScanMode wraps the platform scan-mode constants.
 */
package technology.cariad.cat.genx.bluetooth

import android.Manifest
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.ParcelUuid

import androidx.core.content.ContextCompat

import java.util.UUID

/** Utility class providing Bluetooth capability and permission checks. */
object Bluetooth {

    /**
     * A 16-bit service UUID expanded onto the standard Bluetooth base UUID; the service UUID and
     * the service-data UUID of the outer antenna hold the same value.
     */
    internal val outerAntennaServiceUUID: ParcelUuid = ParcelUuid.fromString("0000FE30-0000-1000-8000-00805F9B34FB")
    internal val outerAntennaServiceDataUUID: ParcelUuid = ParcelUuid.fromString("0000FE30-0000-1000-8000-00805F9B34FB")
    /**
     * The inner antenna uses the next 16-bit value, again with identical service and service-data
     * UUIDs.
     */
    internal val innerAntennaServiceUUID: ParcelUuid = ParcelUuid.fromString("0000FE31-0000-1000-8000-00805F9B34FB")
    internal val innerAntennaServiceDataUUID: ParcelUuid = ParcelUuid.fromString("0000FE31-0000-1000-8000-00805F9B34FB")

    const val ATT_HEADER_SIZE_IN_BYTES: Int = 5
    /**
     * Five seconds, kept as a Long in milliseconds.
     */
    const val ADVERTISEMENT_TIMEOUT_MS: Long = 5_000L

    /**
     * The handshake and data channels each have a notify and a write characteristic;
     * UUID.channel() maps both UUIDs of a pair to the same Channel.
     */
    internal val handshakeNotifyCharacteristicUUID: UUID = UUID.fromString("49A889AB-6C81-2683-4C42-ADBFDB9CA383")
    internal val handshakeWriteCharacteristicUUID: UUID = UUID.fromString("D8B1F402-064B-7792-6641-FBF1DD806F4C")
    internal val dataNotifyCharacteristicUUID: UUID = UUID.fromString("474BBEB3-64FC-6189-A84D-D04ED241AAA8")
    internal val dataWriteCharacteristicUUID: UUID = UUID.fromString("42A9CC2C-9887-2990-2A49-1E8C3FADF07F")

    /**
     * Checks if Bluetooth LE is enabled.
     *
     * @param context The current application context.
     * @return true if Bluetooth LE is enabled, false otherwise.
     */
    fun isBleEnabled(context: Context) = isBleSupported(context)
        && context.bluetoothManager?.adapter?.isEnabled == true

    /**
     * Checks if Bluetooth LE is supported by the system.
     *
     * @param context The application context.
     * @return true if Bluetooth LE is supported, false otherwise.
     */
    fun isBleSupported(context: Context) =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)

    /**
     * Checks if the BLUETOOTH_CONNECT permission is required and granted.
     *
     * This permission is required from Android S (API level 31) onwards otherwise
     * the permission is always given.
     *
     * @param context The current application context.
     * @return true if BLUETOOTH_CONNECT permission is required and granted, false otherwise.
     */
    fun isBluetoothConnectPermissionRequiredAndGranted(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.BLUETOOTH_CONNECT
            ) == PackageManager.PERMISSION_GRANTED

    /**
     * Checks if the BLUETOOTH_SCAN permission is required and granted.
     *
     * This permission is required from Android S (API level 31) onwards otherwise
     * the permission is always given.
     *
     * @param context The current application context.
     * @return true if BLUETOOTH_SCAN permission is required and granted, false otherwise.
     */
    fun isBluetoothScanPermissionRequiredAndGranted(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.BLUETOOTH_SCAN
            ) == PackageManager.PERMISSION_GRANTED

    /**
     * Checks if the ACCESS_FINE_LOCATION permission is required and granted.
     *
     * This permission is only checked below Android S (API level 31); from there on
     * it is treated as given.
     *
     * @param context The current application context.
     * @return true if ACCESS_FINE_LOCATION permission is required and granted, false otherwise.
     */
    fun isFineLocationPermissionRequiredAndGranted(context: Context) =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ||
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED

    /**
     * Each entry carries the matching ScanSettings scan-mode constant in value, so a caller can
     * pass the platform Int without its own mapping.
     */
    enum class ScanMode(val value: Int) {
        /**
         * Opportunistic mode starts no scan of its own and only receives results from scans that
         * other clients run.
         */
        OPPORTUNISTIC(ScanSettings.SCAN_MODE_OPPORTUNISTIC),
        LOW_POWER(ScanSettings.SCAN_MODE_LOW_POWER),
        BALANCED(ScanSettings.SCAN_MODE_BALANCED),
        /**
         * Highest scan duty cycle, giving the fastest discovery at the highest power cost.
         */
        LOW_LATENCY(ScanSettings.SCAN_MODE_LOW_LATENCY)
    }
}
