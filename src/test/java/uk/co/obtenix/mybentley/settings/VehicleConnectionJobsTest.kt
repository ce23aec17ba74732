/*
 * Jobs on the vehicle connection screen (Profile, General, vehicle connection) from the app's
 * start: the Bluetooth tab flags missing Bluetooth preconditions and opens the Bluetooth services
 * screen, which names the cars that use Bluetooth (the demo vehicle); the Wi-Fi tab, with the
 * phone-provided in-car apps on, offers the battery-usage settings, whose restricted-usage hint
 * leads to the system setting. The BLE-identification agreement switch shows the agreement loaded
 * as the screen opens (none in the demo), and switching it on and off sends the agreement to the
 * demo backend (scenario bluetooth-bleident-agreement) and shows the new state.
 */
package uk.co.obtenix.mybentley.settings

import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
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
    fun bleAgreementSwitchSendsTheAgreementAndShowsItsState() {
        val app = DemoApp().signIn()
        assertTrue(app.settleUntil { LoginManager.currentUserAccount?.vehicleManager?.vehicles?.any { it.getOperationList() != null } == true })
        app.openVehicleConnection()
        val switch = {
            app.semanticsNodes()
                .firstOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == "vehicle_connection_bluetooth_switch" }
        }
        val shows = { state: String ->
            app.settleUntil { switch()?.config?.let { SemanticsProperties.Disabled !in it && it.getOrNull(SemanticsProperties.StateDescription) == state } == true }
        }
        try {
            assertTrue("switch: ${switch()?.config}", shows("Off"))
            switch()!!.config[SemanticsActions.OnClick].action!!.invoke()
            assertTrue("switch: ${switch()?.config}", shows("On"))
            assertEquals("AgreementGiven", DemoApp.scenarioState("bluetooth-bleident-agreement"))

            switch()!!.config[SemanticsActions.OnClick].action!!.invoke()
            assertTrue("switch: ${switch()?.config}", shows("Off"))
            assertEquals("Started", DemoApp.scenarioState("bluetooth-bleident-agreement"))
        } finally {
            DemoApp.resetScenarios("bluetooth-bleident-agreement")
        }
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
