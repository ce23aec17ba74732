/*
 * Jobs 84, 85 and 87 from the app's start (demo sign-in, Remote tab): calling the vehicle-tracking
 * centre from the RVT tile (whose page the platform's back closes), calling roadside assistance by
 * choosing one of several numbers, and the data-service page whose button opens the support web
 * form (the WebView itself does not render under Robolectric; the form's URL comes from the app's
 * own view model), whose file inputs get an answer when the user denies the camera.
 */
package uk.co.obtenix.mybentley.alerts

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.remote.openRemoteTab
import uk.co.obtenix.mybentley.rvt.RVTDetailsFragment
import uk.co.obtenix.mybentley.webforms.webview.ui.WebViewActivity

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class RemoteCallsJobsTest {

    @Test
    fun rvtTileDialsTheTrackingCentre() {
        // Past the onboarding, whose pages would otherwise take the back.
        val remote = RemoteTab(openRemoteTab())
        remote.tapTile("Rvt car remote title")
        remote.app.waitFor("RVT DETAILS CALL BUTTON")
        // The platform's back closes the RVT page; the tile opens it again.
        remote.app.systemBack()
        assertTrue("RVT page still shown", remote.app.settleUntil(5) { remote.app.fragment<RVTDetailsFragment>() == null })
        remote.app.settle(1)
        remote.tapTile("Rvt car remote title")
        remote.app.tap("RVT DETAILS CALL BUTTON")
        val intent = shadowOf(remote.app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, intent.action)
        assertEquals("tel:(+1) 5550100000", intent.data.toString())
    }

    @Test
    fun assistanceCallOffersTheNumbersAndDialsTheChosenOne() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        val remote = RemoteTab.open()
        remote.tapTile("Assistance call subtitle")
        remote.app.tap("ASSISTANCE CALL BUTTON")
        // The chooser lists the bundled numbers (assets/roadsideassistancenumbers.json), the user's own
        // region (GB) first, each in its own row; a finger taps a later one.
        remote.app.waitFor("Assistance call dialog title")
        remote.app.tapAt(remote.app.views().filterIsInstance<TextView>().single { it.text.toString() == "+1 202 555 0199" })
        val intent = shadowOf(remote.app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, intent.action)
        assertEquals("tel:+1 202 555 0199", intent.data.toString())
    }

    @Test
    fun dataServicePageOpensTheSupportWebForm() {
        val remote = RemoteTab.open()
        remote.tapTile("Data services title")
        remote.app.waitFor("Data service description Continental GT")
        remote.app.tap("DATA SERVICE BUTTON")
        val intent = shadowOf(remote.app.activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, intent.component?.className)
        // The host activity the app asked for shows the form and loads the support page.
        Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        remote.app.settle(2)
        val webView = remote.app.views().filterIsInstance<WebView>().first()
        assertEquals("https://help.vendor.example/na/en/support-brand/data-services.html", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun supportWebFormAnswersAFileInputWhenTheCameraIsDenied() {
        val remote = RemoteTab.open()
        remote.tapTile("Data services title")
        remote.app.tap("DATA SERVICE BUTTON")
        val host = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(remote.app.activity).nextStartedActivity).setup().get()
        remote.app.settle(2)
        val webView = remote.app.views().filterIsInstance<WebView>().first()
        // The page's file input asks for a file; the form asks for the camera, which the user denies.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
        val answers = mutableListOf<Array<Uri>?>()
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, ValueCallback { answers.add(it) }, null)
        remote.app.settle(1)
        val request = shadowOf(host).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        remote.app.settle(1)
        // The WebView gets its answer (no file), so the page's file inputs keep working.
        assertEquals(listOf<Array<Uri>?>(null), answers)
    }
}
