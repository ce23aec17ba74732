/*
 * Job 107 from the app's start (demo sign-in, onboarding answered as a user would, Profile tab,
 * the toolbar's settings item): the Google Maps consent screen grants at once and asks before a
 * revoke (cancel keeps the consent, confirm revokes it).
 */
package uk.co.obtenix.mybentley.settings

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.navigation.StandInMapView

@RunWith(RobolectricTestRunner::class)
// Consent to Google Maps creates the navigation tab's map: the navigation part's stand-in renderer.
@Config(qualifiers = "w411dp-h891dp", shadows = [StandInMapView::class], instrumentedPackages = ["com.google.android.gms.maps"])
class ConsentSettingsJobsTest {

    @Test
    fun grantingMapConsentIsDirectAndRevokingAsksFirst() {
        val app = signedInSettings()
        app.tap("Settings google maps consent")
        if (!Preferences.isGoogleMapsConsentAccepted.value) { // not accepted during onboarding yet
            app.tap("Google maps consent details switch label")
            assertTrue(app.settleUntil(5) { Preferences.isGoogleMapsConsentAccepted.value })
            assertFalse(app.shows("Google maps consent revoke dialog title"))
        }

        app.tap("Google maps consent details switch label")
        app.tap("Cancel")
        assertTrue(Preferences.isGoogleMapsConsentAccepted.value)

        app.tap("Google maps consent details switch label")
        app.waitFor("Google maps consent revoke dialog title")
        app.tap("Confirm positive button")
        assertTrue(app.settleUntil(5) { !Preferences.isGoogleMapsConsentAccepted.value })
    }

    private fun signedInSettings() = DemoApp().signIn().passOnboarding().openSettings()
}
