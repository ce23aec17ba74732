/*
 * Job 109 from the app's start (demo sign-in, Profile tab, the toolbar's settings item): the app
 * permissions overview lists each permission, asks for a missing one and opens the app's system
 * settings. The onboarding pages shown after the sign-in are left as they are.
 */
package uk.co.obtenix.mybentley.settings

import android.Manifest
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.navigation.StandInMapView

@RunWith(RobolectricTestRunner::class)
// Onboarding may grant location and Google Maps consent, which creates the navigation tab's map:
// the navigation part's stand-in renderer.
@Config(qualifiers = "w411dp-h891dp", shadows = [StandInMapView::class], instrumentedPackages = ["com.google.android.gms.maps"])
class AppPermissionsJobsTest {

    @Test
    fun appPermissionsListsEachPermissionAsksForAMissingOneAndOpensTheSystemSettings() {
        // Location, calendar and contacts were allowed earlier (in the system dialog or settings).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CALENDAR, Manifest.permission.READ_CONTACTS,
        )
        val app = signedInSettings()
        app.tap("Settings access")
        listOf("Access location title", "Access calendar title", "Access contacts title", "Access notifications title")
            .forEach { app.waitFor(it) }
        // All granted but notifications: one accept row.
        assertEquals(1, app.texts().count { it.equals("Error action accept", ignoreCase = true) })

        app.tap("Error action accept")
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(app.activity).lastRequestedPermission.requestedPermissions.single())

        app.tap("Button open settings")
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        assertEquals("package:uk.co.obtenix.mybentley", intent.dataString)
    }

    private fun signedInSettings() = DemoApp().signIn().openSettings()
}
