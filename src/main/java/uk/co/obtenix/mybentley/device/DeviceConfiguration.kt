/*
 * Holds device facts for the whole process: one shared location and one shared Bluetooth state
 * bindable, a telephony flag, and name and model strings read from Build.
 */
package uk.co.obtenix.mybentley.device

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import uk.co.obtenix.mybentley.ApplicationContextProvider

object DeviceConfiguration {
    private val locationServiceState = LocationServiceStateBindable()
    private val bluetoothServiceState = BluetoothServiceStateBindable()
    /**
     * Read once, when the object is first initialized; later calls to hasTelephony return this
     * cached value.
     */
    private val hasTelephony = ApplicationContextProvider.applicationContext.packageManager
        .hasSystemFeature(PackageManager.FEATURE_TELEPHONY)

    @JvmStatic
    fun hasTelephony() = hasTelephony

    fun getDeviceName(context: Context): String {
        val deviceName = Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME)
        // Build.MODEL is used when the global device name setting returns null.
        return deviceName ?: Build.MODEL
    }

    /**
     * Always the same instance, so all callers observe one bindable and one receiver.
     */
    fun getBluetoothServiceState(): BluetoothServiceStateBindable {
        return bluetoothServiceState
    }
    fun getLocationServiceState(): LocationServiceStateBindable {
        return locationServiceState
    }
    fun getManufacturerAndModel() = "${Build.MANUFACTURER}: ${Build.MODEL}"
    fun getDevice() = Build.DEVICE
}
