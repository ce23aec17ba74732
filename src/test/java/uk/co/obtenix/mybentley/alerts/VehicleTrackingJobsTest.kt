/*
 * Jobs 78 and 103 from the app's start (demo sign-in, Remote tab, theft-alarm tile, Tracking tab).
 * 78: the setup page starts the registration, which loads the terms, the security questions and the
 * account's personal data (mappings/vts-idk-personaldata.json); the terms step goes on only once
 * they are accepted, the name step comes filled from the personal data and keeps an invalid e-mail
 * address from going on; the address step comes filled (its postcode checked against the bundled
 * postcode rules, assets/postcodes.json), the phone step comes filled from the personal data's
 * number in international form (country prefix and national number) and keeps an invalid number
 * from being sent, the SMS code step shows a wrong code as an error and goes on with the right one
 * (123456), the extra numbers step keeps an invalid number back and takes a valid one, the vehicle
 * step offers the bundled models and colours (assets/vtsvehicleinformation.json), and the security
 * question step sends the registration (mappings/theftalarm-vts-registration.json), which ends on
 * the submitted page, which the platform's back closes.
 * 103: the terms step's link loads the tracking terms and asks for the web form host, which shows
 * them. Both jobs are walked in one test: the app keeps the set-up status a sent registration
 * leaves, so a second test of the same JVM would find no setup page to start from.
 */
package uk.co.obtenix.mybentley.alerts

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import androidx.fragment.app.Fragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegistrationActivationSubmittedFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegistrationAdditionalNumbersFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegistrationFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegistrationAddressFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegistrationLegalFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegistrationNameFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegistrationPhoneFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegistrationSecurityLanguageFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegistrationSecurityQuestionFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegistrationVehicleFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegistrationVerificationFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegistrationVerificationSuccessFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSTermsAndConditionsWebFormFragment
import uk.co.obtenix.mybentley.ui.DropDownSpinner
import uk.co.obtenix.mybentley.webforms.webview.ui.WebViewActivity

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class VehicleTrackingJobsTest {

    @After
    fun resetDemoBackend() = DemoApp.resetScenarios()

    @Test
    fun registrationIsSentFromTheTermsToTheSecurityQuestion() {
        val app = openTermsStep()
        val legal = app.fragment<VTSRegistrationLegalFragment>()!!.binding
        assertFalse("personal data loaded", app.shows("Vts personal data error title"))
        // 103: the terms link loads the tracking terms and asks for their web form host.
        val link = (legal.firstText.text as Spanned).getSpans(0, legal.firstText.text.length, ClickableSpan::class.java).single()
        link.onClick(legal.firstText)
        assertTrue("terms host asked for", app.settleUntil { shadowOf(app.activity).peekNextStartedActivity() != null })
        val terms = shadowOf(app.activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, terms.component?.className)
        assertEquals(VTSTermsAndConditionsWebFormFragment::class.java, terms.getSerializableExtra("EXTRA_FRAGMENT_NAME"))
        assertFalse("terms not accepted yet", legal.button.isEnabled)
        legal.checkBox.performClick()
        assertTrue(app.settleUntil { legal.button.isEnabled })
        legal.button.performClick()

        val name = step<VTSRegistrationNameFragment>(app).binding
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

        // The personal data's GB postcode fits the GB rule, so the filled address can go on.
        val address = step<VTSRegistrationAddressFragment>(app).binding
        assertEquals("CW1 3PL", address.fifthInput.text.toString())
        assertTrue("address accepted", app.settleUntil { address.button.isEnabled })
        address.button.performClick()

        // The personal data's number in international form (+447400123456) shows as the country's
        // prefix and the national number, and goes on as shown.
        val phone = step<VTSRegistrationPhoneFragment>(app).binding
        assertEquals("+44", phone.hintText.text.toString())
        assertEquals("7400123456", phone.phoneInput.text.toString())
        phone.button.performClick()
        app.waitFor("Phone verification description engage +447400123456")
        answer(app, "Phone verification modal edit text message")
        phone.phoneInput.setText("12345")
        assertTrue(app.settleUntil { phone.button.isEnabled })
        phone.button.performClick()
        app.settle(1)
        assertTrue("an invalid number shows the error", phone.errorText.visibility == View.VISIBLE)
        assertFalse("an invalid number is not sent", app.shows("Phone verification modal engage text message"))
        phone.phoneInput.setText("7400123456")
        assertTrue(app.settleUntil { phone.button.isEnabled && phone.errorText.visibility != View.VISIBLE })
        phone.button.performClick()
        answer(app, "Phone verification modal send text message")

        val code = step<VTSRegistrationVerificationFragment>(app).binding
        code.codeInput.setText("000000")
        assertTrue(app.settleUntil { code.button.isEnabled })
        code.button.performClick()
        assertTrue("a wrong code shows the error", app.settleUntil { code.footerText.visibility == View.VISIBLE })
        code.codeInput.setText("123456")
        code.button.performClick()

        step<VTSRegistrationVerificationSuccessFragment>(app).binding.button.performClick()

        // One extra number: an invalid one shows the error, a valid one goes on once confirmed.
        val extra = step<VTSRegistrationAdditionalNumbersFragment>(app).binding
        assertEquals("+44", extra.firstLabel.text.toString())
        extra.firstInput.setText("12345")
        assertTrue(app.settleUntil { extra.firstButton.isEnabled })
        extra.firstButton.performClick()
        assertTrue("an invalid extra number shows the error", app.settleUntil { extra.thirdLabel.visibility == View.VISIBLE })
        extra.firstInput.setText("7400654321")
        assertTrue(app.settleUntil { extra.firstButton.isEnabled && extra.thirdLabel.visibility != View.VISIBLE })
        extra.firstButton.performClick()
        app.waitFor("Vts additional numbers confirm message +447400654321")
        answer(app, "ok")

        val vehicle = step<VTSRegistrationVehicleFragment>(app).binding
        assertFalse("model and colour not chosen yet", vehicle.button.isEnabled)
        pick(app, vehicle.modelSpinner, "Continental GT")
        pick(app, vehicle.makeSpinner, "Vts color black")
        vehicle.registrationInput.setText("BEN 1")
        assertTrue(app.settleUntil { vehicle.button.isEnabled })
        vehicle.button.performClick()

        step<VTSRegistrationSecurityLanguageFragment>(app).binding.button.performClick()

        val question = step<VTSRegistrationSecurityQuestionFragment>(app).binding
        app.tap("What was the name of your first pet?")
        question.answerInput.setText("Rex")
        assertTrue(app.settleUntil { question.button.isEnabled })
        question.button.performClick()
        answer(app, "Dialog button positive")
        step<VTSRegistrationActivationSubmittedFragment>(app)
        assertEquals("the registration was sent", "registered", DemoApp.scenarioState("theftalarm-vts-setup"))
        // The platform's back closes the submitted page.
        app.systemBack()
        assertTrue("submitted page still shown", app.settleUntil(5) { app.fragment<VTSRegistrationActivationSubmittedFragment>() == null })

        // 103, once the flow is done: the host activity the terms link asked for shows the terms
        // fetched into the cache.
        val host = Robolectric.buildActivity(WebViewActivity::class.java, terms).setup().get()
        app.settle(2)
        assertTrue(host.supportFragmentManager.fragments.any { it is VTSTermsAndConditionsWebFormFragment })
        val webView = app.views().filterIsInstance<WebView>().first()
        assertTrue(shadowOf(webView).lastLoadedUrl, shadowOf(webView).lastLoadedUrl.endsWith("vts_cache/terms_and_conditions.html"))
    }

    /**
     * Setup page of the Tracking tab (onboarding answered first, so no permission page comes over
     * it), then its button, until the registration's terms step shows; a tap the presenter took
     * for a double tap of the tab (within 700 ms) is repeated as a user would.
     */
    private fun openTermsStep(): DemoApp {
        val app = DemoApp().signIn().passOnboarding()
        app.tapId(R.id.remote)
        RemoteTab(app).openTracking()
        repeat(5) {
            if (app.fragment<VTSRegistrationFragment>() == null) {
                app.tap("Vts setup button")
                app.settleUntil(5) { app.fragment<VTSRegistrationFragment>() != null }
            }
        }
        val seen = linkedSetOf<String>()
        val opened = app.settleUntil {
            seen += app.texts()
            app.fragment<VTSRegistrationLegalFragment>()?.isResumed == true
        }
        assertTrue("no terms step; registration open: ${app.fragment<VTSRegistrationFragment>() != null}; seen: $seen", opened)
        app.settle(1)
        return app
    }

    /**
     * Waits until the registration step [T] shows, and a second more: the presenter drops a
     * step's move that follows the previous one within 700 ms, as it would a double tap.
     */
    private inline fun <reified T : Fragment> step(app: DemoApp): T {
        assertTrue("no ${T::class.simpleName}; on screen: ${app.texts()}", app.settleUntil { app.fragment<T>()?.isResumed == true })
        app.settle(1)
        return app.fragment<T>()!!
    }

    /**
     * Taps the dialog button showing [text] a second after the dialog shows: the dialog is a
     * screen change too, and the presenter drops a step's move within 700 ms of it.
     */
    private fun answer(app: DemoApp, text: String) {
        app.waitFor(text)
        app.settle(1)
        app.tap(text)
    }

    /** Opens the drop-down list of [spinner] and picks its row showing [text]. */
    private fun pick(app: DemoApp, spinner: DropDownSpinner, text: String) {
        spinner.showDropDown()
        app.settle(1)
        val list = app.views().filterIsInstance<ListView>().last()
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString().equals(text, ignoreCase = true) }
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
        app.settle(1)
    }
}
