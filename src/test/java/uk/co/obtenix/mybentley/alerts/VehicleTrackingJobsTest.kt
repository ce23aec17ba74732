/*
 * Job 78 from the app's start (demo sign-in, Remote tab, theft-alarm tile, Tracking tab): the
 * setup page starts the registration, which loads the terms, the security questions and the
 * account's personal data (mappings/vts-idk-personaldata.json); the terms step goes on only once
 * they are accepted, the name step comes filled from the personal data and keeps an invalid
 * e-mail address from going on to the address step.
 */
package uk.co.obtenix.mybentley.alerts

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegistrationAddressFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegistrationLegalFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegistrationNameFragment

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class VehicleTrackingJobsTest {

    @After
    fun resetDemoBackend() = DemoApp.resetScenarios()

    @Test
    fun registrationStartsWithTheTermsAndThePersonalData() {
        val remote = openTracking()
        val app = remote.app
        app.tap("Vts setup button")
        assertTrue("no terms step: ${app.texts()}", app.settleUntil { app.fragment<VTSRegistrationLegalFragment>()?.isResumed == true })
        assertFalse("personal data loaded", app.shows("Vts personal data error title"))
        val legal = app.fragment<VTSRegistrationLegalFragment>()!!.binding
        assertFalse("terms not accepted yet", legal.button.isEnabled)
        legal.checkBox.performClick()
        assertTrue(app.settleUntil { legal.button.isEnabled })
        legal.button.performClick()
        assertTrue(app.settleUntil { app.fragment<VTSRegistrationNameFragment>()?.isResumed == true })
        val name = app.fragment<VTSRegistrationNameFragment>()!!.binding
        assertEquals("Alex", name.firstInput.text.toString())
        assertEquals("Demo", name.secondInput.text.toString())
        assertEquals("alex.demo@example.com", name.thirdInput.text.toString())
        name.thirdInput.setText("alex.demo@")
        app.settle(1)
        if (name.button.isEnabled) name.button.performClick()
        app.settle(1)
        assertTrue("an invalid e-mail address goes no further", app.fragment<VTSRegistrationAddressFragment>() == null)
        name.thirdInput.setText("alex.demo@example.com")
        assertTrue(app.settleUntil { name.button.isEnabled })
        name.button.performClick()
        assertTrue(app.settleUntil { app.fragment<VTSRegistrationAddressFragment>()?.isResumed == true })
    }

    private fun openTracking(): RemoteTab = RemoteTab.open().openTracking()
}
