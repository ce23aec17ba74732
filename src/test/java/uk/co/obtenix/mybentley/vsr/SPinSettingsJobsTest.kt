/*
 * Job 52 from the app's start: Profile > Account > S-PIN settings lists the change and reset
 * entries and the biometric unlock switch. Turning biometric unlock on asks for the S-PIN first and
 * checks it with the backend (a wrong S-PIN is refused), after which the S-PIN dialog closes; the
 * change entry then opens the change screen (the demo car "UltimateBentayga0" is selected, so the
 * app's mock mode does not hold it back). On a device without biometrics, a user who has no S-PIN
 * yet finds no biometric unlock switch.
 */
package uk.co.obtenix.mybentley.vsr

import android.hardware.biometrics.BiometricManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.spin.edit.ui.SPinEditFragment
import uk.co.obtenix.mybentley.spin.settings.ui.SPinSettingsFragment
import uk.co.obtenix.mybentley.spin.ui.SPinDialogFragment

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SPinSettingsJobsTest {

    @Test
    fun spinSettingsListTheEntriesAndBiometricUnlockAsksForTheSpin() {
        val app = DemoApp().signIn()
        app.tapId(R.id.profile)
        app.tap("Profile page account")
        app.tap("Account profile spin settings")
        assertTrue(app.settleUntil { app.fragment<SPinSettingsFragment>() != null })
        app.waitFor("Spin settings reset")
        app.settle(1)
        app.tap("Spin settings biometrics label")
        app.waitFor("Spin flow success message")
        app.typeInField("1111")
        app.waitFor("Spin invalid message")
        app.typeInField("1234")
        assertTrue("S-PIN dialog still open: ${app.texts()}", app.settleUntil { app.fragment<SPinDialogFragment>() == null })
        assertTrue(app.fragment<SPinSettingsFragment>() != null)

        app.settle(1)
        app.tap("Spin settings change")
        assertTrue(app.settleUntil { app.fragment<SPinEditFragment>()?.isResumed == true })
        app.waitFor("Spin edit change title")
    }

    @Test
    fun noBiometricUnlockWithoutBiometricsOrSpin() {
        Shadow.extract<ShadowBiometricManager>(RuntimeEnvironment.getApplication().getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
        val app = DemoApp().signInWith("spin-status" to "spin-unset")
        try {
            app.waitFor("Spin dashboard title")
            app.tapId(R.id.profile)
            app.tap("Profile page account")
            app.tap("Account profile spin settings")
            app.waitFor("Spin settings set")
            app.settle(1)
            assertFalse(app.shows("Spin settings biometrics label"))
        } finally {
            // The next test of the JVM signs in again, with its S-PIN.
            DemoApp.setScenario("spin-status", "Started")
            val logout = LoginManager.logout()
            app.settleUntil { logout.isCompleted }
        }
    }
}
