/*
 * Job 17 (sign in with the brand account), job 21 (accept new legal terms or login scopes) and
 * job 6 (logged out with a dialog when the session expires) from the app's start, against the
 * identity provider's stand-in in the demo backend (idk-login.json, idk-consent.json): "Sign in"
 * runs the app's web login and its authorization-code exchange and adds the user's Android system
 * account, after the sign-in the consent page shows when the demo backend answers an outdated
 * legal document or a missing login scope, and a token refresh answered invalid_grant (scenario
 * idk-token) ends the session. The pages' own part (the browser's) is a redirect to the app.
 * With the demo backend selected (not the live one), a long press on Demo opens the mock-server page.
 */
package uk.co.obtenix.mybentley.login

import android.accounts.AccountManager
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.common.data.BackendMode
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.login.consent.ConsentState
import uk.co.obtenix.mybentley.login.ui.LoginFragment
import uk.co.obtenix.mybentley.webforms.webview.ui.WebViewActivity

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SignInJobsTest {

    /** Observes the login state slowly, as LocationProvider does on Dispatchers.Default on a busy phone. */
    private val slowObserver = CoroutineScope(Dispatchers.Default)

    /** The next test of the JVM starts signed out, at the login screen. */
    @After
    fun signOut() {
        slowObserver.cancel()
        DemoApp.resetScenarios("idk-token")
        val logout = LoginManager.logout()
        DemoApp().settleUntil { logout.isCompleted }
    }

    @Test
    fun signInExchangesTheCodeAndShowsTheDashboard() {
        val app = DemoApp().signInWithIdentityProvider()
        assertTrue(BackendManager.identityKitConnector.isLoggedIn())
        assertTrue(app.texts().toString(), app.shows("Continental GT"))
        // The user's Android system account, named by the e-mail of the user info, until the logout.
        val accounts = { AccountManager.get(app.activity).getAccountsByType(app.activity.getString(R.string.account_type)).map { it.name } }
        assertEquals(listOf("demo@mail.example"), accounts())
        val logout = LoginManager.logout()
        assertTrue("accounts ${accounts()}", app.settleUntil { logout.isCompleted && accounts().isEmpty() })
    }

    @Test
    fun refusedTokenRefreshLogsOutWithTheSessionExpiredDialog() {
        val app = DemoApp().signInWithIdentityProvider("idk-token" to "invalid-grant")
        // A slow observer of the login state holds back no other: the root screen shows the login
        // screen before the session-expired dialog, which would otherwise be replaced with it.
        slowObserver.launch { LoginManager.sharedLoginStateFlow.collect { Thread.sleep(300) } }
        // An hour on, the access token has run out: the next request refreshes it first.
        BackendManager.identityKitConnector.authenticationManager.tokenResponse = null
        app.pullToRefresh()
        // The session ends at the login screen, with the session-expired dialog over it.
        val expired = {
            val texts = app.texts()
            app.fragment<LoginFragment>()?.isVisible == true &&
                texts.indexOf("Session expired title") > texts.indexOfFirst { it.equals("Login sign in button", ignoreCase = true) }
        }
        assertTrue(app.texts().toString(), app.settleUntil { expired() })
        app.settle(2)
        assertTrue(app.texts().toString(), expired())
        assertNull(LoginManager.currentUserAccount)
    }

    @Test
    fun signInAndLogoutLeaveNoExceptionUncaught() {
        // On a phone an exception that reaches the default handler ends the app.
        val uncaught = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught += e }
        try {
            val app = DemoApp().signInWithIdentityProvider().passOnboarding()
            app.tapView("profile tab") { it.id == R.id.profile }
            app.tap("General profile logout")
            app.tap("Logout dialog accept")
            app.waitFor("LOGIN SIGN IN BUTTON")
            // The in-car apps' state follows the account 500 ms after it changes (RHMIAppManager).
            app.settle(2)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(emptyList<Throwable>(), uncaught)
    }

    @Test
    fun acceptedNewTermsLeadOnToTheDashboard() {
        val app = DemoApp().signInWithIdentityProvider("idk-consent" to "legal-outdated")
        openConsentPage(app, "oidc/v1/authorize/oauth/callback")
        app.redirectPage("mybentleyapp-uk.co.obtenix.mybentley:///?status=accepted")
        val consent = LoginManager.currentUserAccount!!.idkConsentService.consentState
        assertTrue("consent ${consent.value}", app.settleUntil { consent.value == ConsentState.AllConsented })
        // The onboarding follows over the dashboard, as after a sign-in with every consent given.
        app.waitFor("PERMISSION TOOLBAR TITLE")
    }

    @Test
    fun declinedLoginScopesLogOut() {
        val app = DemoApp().signInWithIdentityProvider("idk-consent" to "scope-missing")
        openConsentPage(app, "oidc/v1/authorize")
        app.redirectPage("mybentleyapp-uk.co.obtenix.mybentley:///?error=access_denied")
        app.waitFor("LOGIN SIGN IN BUTTON")
        assertNull(LoginManager.currentUserAccount)
    }

    @Test
    fun aLongPressOnDemoOpensTheMockServerPage() {
        val app = DemoApp().start()
        if (!Preferences.countrySelectorWasPresented.value) app.tap("COUNTRY SELECTOR CONFIRM")
        // The backend is not the live one: a demo session leaves the demo backend selected.
        Preferences.Debug.backendMode.value = BackendMode.LOCAL_MOCK
        app.waitFor("Login demo mode button")
        // A finger held on Demo past the long-press time, then lifted.
        app.measureCompose()
        val demo = app.semanticsNodes().first { it.config.getOrNull(SemanticsProperties.TestTag) == "button_login_demo_mode" }.boundsInWindow.center
        val down = SystemClock.uptimeMillis()
        app.activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, demo.x, demo.y, 0))
        app.settle(2)
        app.activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, demo.x, demo.y, 0))
        app.waitFor("Detect Custom URL")
        assertFalse(app.shows("Developer menu"))
    }

    /** Starts the activity the app asked for (the consent page's host) and waits for the page at [path]. */
    private fun openConsentPage(app: DemoApp, path: String) {
        var intent: Intent? = null
        assertTrue("no consent page: ${app.texts()}", app.settleUntil {
            intent = shadowOf(app.activity).nextStartedActivity
            intent != null
        })
        assertEquals(WebViewActivity::class.java.name, intent!!.component?.className)
        Robolectric.buildActivity(WebViewActivity::class.java, intent).setup()
        assertTrue("page ${app.webPage()}", app.settleUntil { app.webPage()?.path?.endsWith(path) == true })
    }
}
