/*
 * Jobs on the vehicle connection screen (Profile, General, vehicle connection) from the app's
 * start: the Bluetooth tab flags missing Bluetooth preconditions and opens the Bluetooth services
 * screen, which names the cars that use Bluetooth (the demo vehicle); the Wi-Fi tab, with the
 * phone-provided in-car apps on, offers the battery-usage settings, whose restricted-usage hint
 * leads to the system setting.
 */
package uk.co.obtenix.mybentley.settings

import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.navigation.StandInMapView
import uk.co.obtenix.mybentley.vehicle.getOperationList

@RunWith(RobolectricTestRunner::class)
// Onboarding may grant location and Google Maps consent, which creates the navigation tab's map:
// the navigation part's stand-in renderer.
@Config(qualifiers = "w411dp-h891dp", shadows = [StandInMapView::class], instrumentedPackages = ["com.google.android.gms.maps"])
class VehicleConnectionJobsTest {

    private val application get() = RuntimeEnvironment.getApplication()

    @Test
    fun bluetoothTabFlagsMissingPreconditionsAndOpensTheBluetoothServices() {
        val app = DemoApp().signIn().openVehicleConnection()
        // Bluetooth is neither allowed nor switched on: the tab flags missing preconditions.
        app.waitFor("Vehicle connection bluetooth missing preconditions title")

        // The services screen names the cars when it opens: those whose operation list has BLE
        // identification and remote park assist (the demo vehicle's list must be in by then).
        assertTrue(app.settleUntil { LoginManager.currentUserAccount?.vehicleManager?.vehicles?.any { it.getOperationList() != null } == true })
        app.tap("Vehicle connection bluetooth services title")
        app.waitFor("Bluetooth services details description")
        app.waitFor("Bluetooth services details title")
        app.waitFor("Bluetooth services details vehicles Continental GT")
    }

    @Test
    fun inCarAppsSwitchOffersTheBatteryUsageSettings() {
        val app = DemoApp().signIn().openVehicleConnection()
        app.tap("Vehicle connection tab wifi")
        // The in-car apps are on by default, so the Wi-Fi tab offers the background permission row.
        app.tap("Vehicle connection background permission")
        app.waitFor("Battery usage settings description")
        // Robolectric's power manager optimises the app's battery use: restricted.
        app.tap("Battery usage open settings")
        val intent = shadowOf(application).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, intent.action)
        assertEquals("package:uk.co.obtenix.mybentley", intent.dataString)
    }
}
