/*
 * Job 86 from the app's start: the Data-plans tile, shown for a vehicle of model year 2026 whose
 * country has plan locales (the demo backend's scenario "bentleyconnector-vehicles" in state
 * "dataplans-model-year-2026"), fetches the IDK token and opens the data plans web form: the site
 * loads in the vehicle's plan locale with the token as its cookie, and a cancel posted by the page
 * closes the form. Without a web session of the identity provider the form closes with an error
 * (here the demo's state: the test stands in for that session only after that first try).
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
import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpResult
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.requestmanager.RequestManager
import technology.cariad.cat.httpclient.url
import technology.cariad.cat.httpclientmock.WiremockRequestManager
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.config.Configuration
import uk.co.obtenix.mybentley.dataservice.ui.CubicDataPlansWebFormFragment
import uk.co.obtenix.mybentley.webforms.WebFormJavascriptInterface

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DataPlansJobsTest {

    private val fallbackField = WiremockRequestManager::class.java.getDeclaredField("fallBackRequestManager").apply { isAccessible = true }
    private var demoFallback: RequestManager? = null

    @After
    fun resetDemoBackend() {
        demoFallback?.let { fallbackField.set(BackendManager.requestManager, it) }
        DemoApp.resetScenarios("bentleyconnector-vehicles")
    }

    /**
     * Stands in for the identity provider's web session, which the demo backend cannot answer (its
     * responses cannot echo the request's state): the authorization endpoint redirects back to the
     * app with a code and the request's state. Every other request goes where the demo sends it.
     */
    private fun standInIdentityProviderSession() {
        val fallback = fallbackField.get(BackendManager.requestManager) as RequestManager
        demoFallback = fallback
        fallbackField.set(BackendManager.requestManager, object : RequestManager by fallback {
            override fun sendRequest(httpRequest: HttpRequest, resultHandler: (HttpResult<HttpResponse>) -> Unit) {
                val url = httpRequest.url
                if (url.path != "/idk/authorize") return fallback.sendRequest(httpRequest, resultHandler)
                val redirect = "${url.getQueryParameter("redirect_uri")}?code=demo-code&state=${url.getQueryParameter("state")}"
                resultHandler(Success(HttpResponse(url, HttpStatus.gone, mapOf(Header.LOCATION to redirect), null)))
            }
        })
    }

    private fun openDataPlans(app: DemoApp) {
        app.tap("Data services title")
        assertTrue(app.settleUntil { app.fragment<CubicDataPlansWebFormFragment>() != null })
    }

    @Test
    fun dataPlansTileOpensThePlansSiteWithTheTokenAndACancelClosesIt() {
        val app = DemoApp().signInWith("bentleyconnector-vehicles" to "dataplans-model-year-2026").passOnboarding()
        app.tapDescribed("Car remote title")

        // Without a web session of the identity provider the form loads nothing and closes with an error.
        openDataPlans(app)
        app.waitFor("Error generic title")
        assertTrue(app.settleUntil { app.fragment<CubicDataPlansWebFormFragment>() == null })
        assertTrue(app.views().none { it is WebView && shadowOf(it).lastLoadedUrl != null })

        standInIdentityProviderSession()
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
