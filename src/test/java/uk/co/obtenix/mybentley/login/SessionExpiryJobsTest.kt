/*
 * Job 6 (logged out with a dialog when the session expires) when no CMS configuration is at hand,
 * as before its first download: a token refresh answered invalid_grant (scenario idk-token of the
 * identity provider's stand-in in the demo backend) still ends the session with the session-expired
 * dialog. In a JVM of its own: the root screen of an earlier test's activity would also follow the
 * session's end and log out a second time.
 */
package uk.co.obtenix.mybentley.login

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.cms.domain.CMSManager
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.login.ui.LoginFragment

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SessionExpiryJobsTest {

    @Test
    fun refusedTokenRefreshShowsTheDialogWithoutAMaintenanceConfiguration() {
        val app = DemoApp().signInWithIdentityProvider("idk-token" to "invalid-grant")
        // No CMS configuration is at hand, as before its first download: there is no maintenance mode.
        CMSManager.reset()
        assertTrue(app.settleUntil { CMSManager.observeConfiguration().value.maintenanceMode == null })
        BackendManager.identityKitConnector.authenticationManager.tokenResponse = null
        app.pullToRefresh()
        assertTrue(app.texts().toString(), app.settleUntil { app.fragment<LoginFragment>()?.isVisible == true && app.shows("Session expired title") })
    }
}
