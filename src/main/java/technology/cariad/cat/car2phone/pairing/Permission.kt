/*
 * Models runtime permissions as singleton objects grouped under Bluetooth and Location, each
 * naming its Android manifest permission. The shared isGranted default asks the system for the
 * current grant state of that name.
 */
package technology.cariad.cat.car2phone.pairing

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

interface Permission {
    /**
     * Any result other than PERMISSION_GRANTED, such as a denial, yields false, and the state is
     * read fresh on every call.
     */
    fun isGranted(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED

    val permissionName: String

    /**
     * Serves only as a namespace and is not itself a Permission.
     */
    object Bluetooth {
        object Connect : Permission {
            override val permissionName: String =
                android.Manifest.permission.BLUETOOTH_CONNECT

            /**
             * Returns the grouped name instead of the default object identity text.
             */
            override fun toString(): String = "Bluetooth.Connect"
        }

        object Scan : Permission {
            override val permissionName: String =
                android.Manifest.permission.BLUETOOTH_SCAN

            override fun toString(): String = "Bluetooth.Scan"
        }
    }

    object Location {
        object Background : Permission {
            override val permissionName: String =
                android.Manifest.permission.ACCESS_BACKGROUND_LOCATION

            override fun toString(): String = "Location.Background"
        }

        object Fine : Permission {
            override val permissionName: String =
                android.Manifest.permission.ACCESS_FINE_LOCATION

            override fun toString(): String = "Location.Fine"
        }
    }

}
