/*
 * Settings jobs from the app's start (demo sign-in, Profile tab, the toolbar's settings item): the
 * settings list with its last-mile switch, and the units screen. The onboarding pages shown after
 * the sign-in are left as they are.
 */
package uk.co.obtenix.mybentley.settings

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
    fun unitsRowPicksTheUnitSystem() {
        val app = signedInSettings()
        app.tap("Settings units")
        app.tap("Units imperial")
        assertTrue(app.settleUntil(5) { Preferences.measurementUnitSystem.value == UnitSystem.IMPERIAL })
        app.tap("Units metric")
        assertTrue(app.settleUntil(5) { Preferences.measurementUnitSystem.value == UnitSystem.METRIC })
    }

    private fun signedInSettings() = DemoApp().signIn().openSettings()
}
