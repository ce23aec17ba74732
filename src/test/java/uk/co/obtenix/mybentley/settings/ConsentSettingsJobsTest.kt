/*
 * Jobs 106 and 107 from the app's start (demo sign-in, Profile tab, the toolbar's settings item):
 * the analytics switch shows the consent choices while analytics is on, and a chosen one is kept;
 * the Google Maps consent screen grants at once and asks before a revoke (cancel keeps the consent,
 * confirm revokes it); there the onboarding pages shown after the sign-in are left as they are.
 * Jobs 24, 88 and 25: Google Maps declined in the onboarding stays declined, so the Navigation tab
 * asks again instead of showing the map, and its description's link opens the more-information page.
 */
package uk.co.obtenix.mybentley.settings

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import kotlin.math.abs
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.analytics.AnalyticsConsentState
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
        if (!Preferences.isGoogleMapsConsentAccepted.value) { // not accepted yet
            app.tap("Google maps consent details switch label")
            assertTrue(app.settleUntil(5) { Preferences.isGoogleMapsConsentAccepted.value })
            assertFalse(app.shows("Google maps consent revoke dialog title"))
        }

        app.tap("Google maps consent details switch label")
        app.tap("Cancel")
        assertTrue(Preferences.isGoogleMapsConsentAccepted.value)
        app.settle(1) // the presenter refuses a user's second dialog within 700 ms of the first

        app.tap("Google maps consent details switch label")
        app.waitFor("Google maps consent revoke dialog title")
        app.tap("Confirm positive button")
        assertTrue(app.settleUntil(5) { !Preferences.isGoogleMapsConsentAccepted.value })
    }

    @Test
    fun analyticsSwitchShowsTheConsentChoicesAndAChoiceIsKept() {
        val app = signedInSettings()
        app.tap("Settings analytics")
        app.waitFor("Analytics details switch label")
        assertFalse(app.shows("Analytics consent extended title")) // off until the user turns it on

        app.tap("Analytics details switch label")
        // The choices come in by an animation, which only asks for a redraw.
        assertTrue(app.settleUntil { app.measureCompose(); app.shows("Analytics consent extended title") })
        assertTrue(Preferences.analyticsEnabled.value)
        tapRadioBeside(app, "Analytics consent extended title")
        assertTrue(app.settleUntil(5) { Preferences.analyticsConsentState.value == AnalyticsConsentState.EXTENDED })

        app.tap("Analytics details switch label")
        assertTrue(app.settleUntil(5) { app.measureCompose(); !app.shows("Analytics consent extended title") })
        assertFalse(Preferences.analyticsEnabled.value)
    }

    @Test
    fun mapsDeclinedInTheOnboardingStaysDeclinedAndTheLinkOpensMoreInformation() {
        val app = DemoApp().signIn().passOnboarding(acceptMaps = false)
        assertFalse(Preferences.isGoogleMapsConsentAccepted.value)

        app.tapId(R.id.navigation)
        app.waitFor("z8")
        assertTrue("no link in \"t8 u8\"", app.settleUntil {
            val nodes = app.semanticsNodes()
            val description = nodes.firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == "t8 u8" } }
            description?.children?.firstNotNullOfOrNull { it.config.getOrNull(SemanticsActions.OnClick) }?.action?.invoke() == true
        })
        app.waitFor("w8")
    }

    private fun signedInSettings() = DemoApp().signIn().openSettings()

    /** Taps the radio button on the row of [text] (the row's texts take no taps). */
    private fun tapRadioBeside(app: DemoApp, text: String) {
        assertTrue("no radio button beside \"$text\"", app.settleUntil(5) {
            val label = app.semanticsNodes().firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
            val radio = app.semanticsNodes().filter { it.config.getOrNull(SemanticsProperties.Role) == Role.RadioButton }
                .minByOrNull { label?.let { l -> abs(it.boundsInRoot.top - l.boundsInRoot.top) } ?: Float.MAX_VALUE }
            label != null && radio?.config?.getOrNull(SemanticsActions.OnClick)?.action?.invoke() == true
        })
    }
}
