/*
 * Registry of the app's permission bindables and permission name lists. The lists are getters, so
 * every access builds a new list, with the Bluetooth entries chosen by API level. Each bindable
 * sits behind a lazy, so it is created on first access and the same instance is returned
 * afterwards. Every caller therefore shares one bindable, and one set of collectors, per
 * permission.
 */
package uk.co.obtenix.mybentley.util.permissions

import android.Manifest
import android.os.Build
import uk.co.obtenix.mybentley.util.PowerSettingsBindable

object Permissions {
    val locationPermissions: List<String>
        get() = listOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )

    val bluetoothPermissions: List<String>
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            listOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT
            )
        } else {
            listOf(
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN
            )
        }

    val powerSettings: PowerSettingsBindable
        get() = powerSettingsLazy.value
    private val powerSettingsLazy = lazy { createPowerSettingsBindable() }
    private fun createPowerSettingsBindable() = PowerSettingsBindable()

    val fineLocation: PermissionBindable
        get() = fineLocationLazy.value
    private val fineLocationLazy = lazy { createFineLocationBindable() }
    private fun createFineLocationBindable() = createPermissionBindable(
        permission = Manifest.permission.ACCESS_FINE_LOCATION
    )

    val contacts: PermissionBindable
        get() = contactsLazy.value
    private val contactsLazy = lazy { createContactsBindable() }
    private fun createContactsBindable() = createPermissionBindable(
        permission = Manifest.permission.READ_CONTACTS
    )

    val calendar: PermissionBindable
        get() = calendarLazy.value
    private val calendarLazy = lazy { createCalendarBindable() }
    private fun createCalendarBindable() = createPermissionBindable(
        permission = Manifest.permission.READ_CALENDAR
    )

    /**
     * Callers must handle null: below API 33 (TIRAMISU) no bindable is created, because
     * POST_NOTIFICATIONS is only requested from that level on.
     */
    val notifications: PermissionBindable?
        get() = notificationsLazy.value
    private val notificationsLazy = lazy { createNotificationsBindable() }
    private fun createNotificationsBindable(): PermissionBindable? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        createPermissionBindable(
            permission = Manifest.permission.POST_NOTIFICATIONS
        )
    } else {
        null
    }

    val bluetoothConnect: PermissionBindable
        get() = bluetoothConnectLazy.value
    private val bluetoothConnectLazy = lazy { createBluetoothConnectBindable() }
    /**
     * Below API 31, connect falls back to the legacy BLUETOOTH permission. For example, on API 30,
     * bluetoothConnect.permission is android.permission.BLUETOOTH.
     */
    private fun createBluetoothConnectBindable(): PermissionBindable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        createPermissionBindable(
            permission = Manifest.permission.BLUETOOTH_CONNECT
        )
    } else {
        createPermissionBindable(
            permission = Manifest.permission.BLUETOOTH
        )
    }

    val bluetoothScan: PermissionBindable
        get() = bluetoothScanLazy.value
    private val bluetoothScanLazy = lazy { createBluetoothScanBindable() }
    /**
     * Below API 31, scan falls back to BLUETOOTH_ADMIN. The two Bluetooth bindables then watch the
     * same two legacy permissions that bluetoothPermissions lists for that level.
     */
    private fun createBluetoothScanBindable(): PermissionBindable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        createPermissionBindable(
            permission = Manifest.permission.BLUETOOTH_SCAN
        )
    } else {
        createPermissionBindable(
            permission = Manifest.permission.BLUETOOTH_ADMIN
        )
    }
}
