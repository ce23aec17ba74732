/*
 * Settings jobs from the app's start (demo sign-in, Profile tab, the toolbar's settings item): the
 * settings list with its last-mile switch, and the units screen, whose choice the dashboard's range
 * and mileage follow at once. The onboarding pages shown after the sign-in are left as they are,
 * except for the units job, which needs the dashboard's status card.
 */
package uk.co.obtenix.mybentley.settings

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.navigation.StandInMapView
import uk.co.obtenix.mybentley.common.formatter.UnitSystem
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.login.LoginManager

@RunWith(RobolectricTestRunner::class)
// Onboarding may grant location and Google Maps consent, which creates the navigation tab's map:
// the navigation part's stand-in renderer.
@Config(qualifiers = "w411dp-h891dp", shadows = [StandInMapView::class], instrumentedPackages = ["com.google.android.gms.maps"])
class SettingsJobsTest {

    @Test
    fun settingsListShowsItsRowsAndTheLastMileSwitchFlipsItsPreference() {
        val app = signedInSettings()
        listOf("Settings analytics", "Settings google maps consent", "Settings units", "Settings access")
            .forEach { assertTrue("$it missing: ${app.texts()}", app.shows(it)) }
        assertTrue(Preferences.Navigation.lastMileNotificationEnabled.value)

        // Only the last-mile row binds a switch; a finger on it flips the row's preference.
        val switch = app.views().single { it.id == R.id.row_switch }
        app.tapAt(switch)
        assertTrue(app.settleUntil(5) { !Preferences.Navigation.lastMileNotificationEnabled.value })
        app.tapAt(switch)
        assertTrue(app.settleUntil(5) { Preferences.Navigation.lastMileNotificationEnabled.value })
    }

    @Test
    fun unitsRowPicksTheUnitSystemAndTheDashboardFollowsIt() {
        val app = DemoApp().signIn().passOnboarding(acceptMaps = false)
        // The demo report's 412 km range and 12,345 km mileage, in the locale's miles.
        listOf("256 Unit mile", "7,671 Unit mile").forEach { app.waitFor(it) }
        val service = LoginManager.currentUserAccount!!.vehicleManager.vehicles!!.first().services!!.vsrService
        val report = service.lastCurrentReportDate
        app.openSettings()
        app.tap("Settings units")
        app.tap("Units imperial")
        assertTrue(app.settleUntil(5) { Preferences.measurementUnitSystem.value == UnitSystem.IMPERIAL })
        app.tap("Units metric")
        assertTrue(app.settleUntil(5) { Preferences.measurementUnitSystem.value == UnitSystem.METRIC })

        // Back from the units and settings screens, the dashboard shows the same report in kilometres.
        repeat(2) { app.settle(1); app.tapId(R.id.tool_bar_menu_button) }
        app.tapId(R.id.dashboard)
        app.waitFor("Vsr metric mileage")
        listOf("412 Unit kilometer", "12,345 Unit kilometer").forEach { app.waitFor(it) }
        assertEquals("no new status report", report, service.lastCurrentReportDate)
    }

    private fun signedInSettings() = DemoApp().signIn().openSettings()
}
