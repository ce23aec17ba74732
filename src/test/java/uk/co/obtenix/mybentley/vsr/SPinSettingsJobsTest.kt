/*
 * Job 52 from the app's start: Profile > Account > S-PIN settings lists the change and reset
 * entries and the biometric unlock switch. Turning biometric unlock on asks for the S-PIN first and
 * checks it with the backend (a wrong S-PIN is refused), after which the S-PIN dialog closes; the
 * change entry then opens the change screen (the demo car "UltimateBentayga0" is selected, so the
 * app's mock mode does not hold it back).
 */
package uk.co.obtenix.mybentley.vsr

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.R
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
}
