/*
 * Job 86 from the app's start: the Data-plans tile, shown for a vehicle of model year 2026 whose
 * country has plan locales (the demo backend's scenario "bentleyconnector-vehicles" in state
 * "dataplans-model-year-2026"), fetches the IDK token and opens the data plans web form: the site
 * loads in the vehicle's plan locale with the token as its cookie, and a cancel posted by the page
 * closes the form. The demo backend answers the identity provider's web session (mappings/idk-login.json).
 */
package uk.co.obtenix.mybentley.remote

import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebView
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.alerts.RemoteTab
import uk.co.obtenix.mybentley.config.Configuration
import uk.co.obtenix.mybentley.dataservice.ui.CubicDataPlansWebFormFragment
import uk.co.obtenix.mybentley.webforms.WebFormJavascriptInterface

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DataPlansJobsTest {

    @After
    fun resetDemoBackend() = DemoApp.resetScenarios("bentleyconnector-vehicles")

    private fun openDataPlans(app: DemoApp) {
        RemoteTab(app).tapTile("Data services title")
        assertTrue(app.settleUntil { app.fragment<CubicDataPlansWebFormFragment>() != null })
    }

    @Test
    fun dataPlansTileOpensThePlansSiteWithTheTokenAndACancelClosesIt() {
        val app = DemoApp().signInWith("bentleyconnector-vehicles" to "dataplans-model-year-2026").passOnboarding()
        app.tapDescribed("Car remote title")

        openDataPlans(app)
        var webView: WebView? = null
        assertTrue("no form loaded: ${app.texts()}", app.settleUntil {
            webView = app.views().filterIsInstance<WebView>().firstOrNull { shadowOf(it).lastLoadedUrl != null }
            webView != null
        })
        val url = Uri.parse(shadowOf(webView).lastLoadedUrl)
        assertEquals(Configuration.cubicDataPlansUrlLive.host, url.host)
        assertEquals("en_GB", url.getQueryParameter("lang"))
        val token = JSONObject(app.activity.assets.open("wiremock/Demo.wiremock/__files/idk/token.json").bufferedReader().readText())
            .getString("access_token")
        assertEquals("cwat_app_access_token=$token", CookieManager.getInstance().getCookie(url.toString()))

        // A cancel posted by the page ends the flow.
        (shadowOf(webView).getJavascriptInterface("mybentley") as WebFormJavascriptInterface).postMessage("{\"type\":\"cancel\"}")
        assertTrue(app.settleUntil { app.fragment<CubicDataPlansWebFormFragment>() == null })
    }
}
