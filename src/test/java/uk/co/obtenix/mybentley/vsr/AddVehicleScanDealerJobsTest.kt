/*
 * Jobs 43 and 44 from the app's start: the add-vehicle flow with the developer's VIN-scanning
 * switch on, presented on the demo's dashboard as the add-vehicle card presents it. Job 43: the
 * VIN scanner reads the VIN off the camera (StandInCamera: the camera and ML Kit cannot run here),
 * its letter O read as a zero, and the confirmed VIN leads to the dealer step. Job 44: a VIN
 * typed in (a wrong one first, which the form rejects), then the dealer picker lists the demo
 * backend's dealers (scenario "addvehicle-dealers") nearest first from the phone's location; the
 * picked dealer leads on to the web flow of job 42, whose host shows the add-vehicle web form.
 * The scanner's analyzer packs a camera frame whose rows are padded and whose colour planes are
 * separate into the NV21 layout the JPEG encoder takes.
 */
package uk.co.obtenix.mybentley.vsr

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.widget.EditText
import android.widget.TextView
import com.google.mlkit.common.internal.MlKitInitProvider
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.camera.ScanWindowImageAnalyzer
import uk.co.obtenix.mybentley.addvehicle.dealer.ui.DealerFragment
import uk.co.obtenix.mybentley.addvehicle.ui.AddVehicleFragment
import uk.co.obtenix.mybentley.addvehicle.ui.AddVehicleWebFormFragment
import uk.co.obtenix.mybentley.addvehicle.vinscanner.domain.Detector
import uk.co.obtenix.mybentley.addvehicle.vinscanner.ui.VINCameraOverlay
import uk.co.obtenix.mybentley.addvehicle.vinscanner.ui.VINConfirmFragment
import uk.co.obtenix.mybentley.addvehicle.vinscanner.ui.VINScannerError
import uk.co.obtenix.mybentley.addvehicle.vinscanner.ui.VINScannerFragment
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.vehicle.dashboard.ui.VehicleDashboardFragment
import uk.co.obtenix.mybentley.webforms.webview.ui.WebViewActivity

@RunWith(RobolectricTestRunner::class)
@Config(
    qualifiers = "w411dp-h891dp",
    shadows = [StandInPlayServices::class, StandInCameraProviderCompanion::class, StandInCameraProvider::class, StandInImageAnalysis::class, StandInTextRecognition::class],
)
class AddVehicleScanDealerJobsTest {

    private lateinit var app: DemoApp
    private var vinScanningBefore: Boolean? = null

    @After
    fun resetDemo() {
        DemoApp.resetScenarios("addvehicle-dealers")
        vinScanningBefore?.let { Preferences.Debug.vinScanning.value = it }
        ShadowChoreographer.setPaused(false)
    }

    @Test
    fun scannedVinIsConfirmedAndLeadsToTheDealerStep() {
        // Android creates the manifest's ML Kit start-up provider as the app starts; Robolectric only when asked.
        Robolectric.buildContentProvider(MlKitInitProvider::class.java).create()
        openAddVehicle()
        // The camera prompt: the app asks for the camera permission, which the user grants.
        app.tapId(R.id.Q)
        app.settle(1)
        // The scanner's overlay pulses for ever: frames come only as the clock runs, as on a phone
        // (by default each frame would move the clock on and the looper would never be idle).
        ShadowChoreographer.setPaused(true)
        grantRequestedPermission()
        assertTrue("no scanner: ${app.texts()}", app.settleUntil { app.fragment<VINScannerFragment>() != null })
        // The camera sees the VIN plate; the recognised text has a letter O where the VIN has a zero.
        StandInCamera.text = "scbzk14s8ncO12345"
        assertTrue("no confirmation: ${app.texts()}", app.settleUntil { app.fragment<VINConfirmFragment>()?.isResumed == true })
        assertEquals("SCBZK14S8NC012345", app.fragment<VINConfirmFragment>()!!.binding.input.text.toString())
        app.settle(1)
        app.tapId(R.id.c5)
        app.waitFor("Dealer select placeholder")
        assertTrue(app.fragment<DealerFragment>()!!.isResumed)
    }

    @Test
    fun typedVinThenTheNearestDealerIsPicked() {
        openAddVehicle()
        val vin = app.views().filterIsInstance<EditText>().single { it.id == R.id.V0 }
        vin.setText("SCBZK14S8NC01234")
        app.tapId(R.id.a5)
        app.waitFor("Vin invalid title")
        vin.setText("SCBZK14S8NC012345")
        app.tapId(R.id.a5)

        // The demo backend's three dealers: London, Manchester, Crewe.
        DemoApp.setScenario("addvehicle-dealers", "nearby")
        // The phone lets the app use its location and is in Crewe: the Crewe dealer is nearest, then
        // Manchester, then London.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 53.0950; longitude = -2.4410; accuracy = 10f; time = System.currentTimeMillis()
        })
        app.settle(1)
        app.tap("Dealer select placeholder")
        app.waitFor("Demo Dealer London")
        val rows = { app.views().filterIsInstance<TextView>().filter { it.id == R.id.listItemDealerLabel }.map { it.text.toString() } }
        assertTrue("rows: ${rows()}", app.settleUntil { rows() == listOf("Demo Dealer Crewe", "Demo Dealer Manchester", "Demo Dealer London") })
        app.settle(1)
        app.tap("Demo Dealer Crewe")
        app.waitFor("Demo Dealer Crewe")
        assertTrue(app.settleUntil { app.views().single { it.id == R.id.b5 }.isEnabled })

        app.tapId(R.id.b5)
        var web: Intent? = null
        assertTrue("no web flow: ${app.texts()}", app.settleUntil {
            generateSequence { shadowOf(app.activity).nextStartedActivity }.firstOrNull { it.component?.className == WebViewActivity::class.java.name }?.also { web = it } != null
        })
        val host = Robolectric.buildActivity(WebViewActivity::class.java, web).setup().get()
        assertNotNull(app.find(host.supportFragmentManager) { it is AddVehicleWebFormFragment })
    }

    @Test
    @Config(shadows = [StandInYuvImage::class])
    fun aFrameWithPaddedRowsAndSeparateColourPlanesIsPackedAsNv21() {
        var detected = false
        val detector = object : Detector {
            override fun detect(bitmap: Bitmap, rotationDegrees: Int, errorCallback: (error: VINScannerError.Detector?) -> Unit) {
                detected = true
                errorCallback(null)
            }
            override fun release() {}
        }
        val overlay = VINCameraOverlay(RuntimeEnvironment.getApplication())
        // A 4 x 2 frame: luma rows 6 bytes apart (the last without its padding), then one row each
        // of U and of V, one byte per pixel.
        val luma = byteArrayOf(10, 11, 12, 13, 0, 0, 14, 15, 16, 17)
        val planes = arrayOf(plane(luma, 6, 1), plane(byteArrayOf(20, 21), 2, 1), plane(byteArrayOf(30, 31), 2, 1))
        ScanWindowImageAnalyzer(detector, { overlay }) {}.analyze(Frame({}, 4, 2, planes))

        assertTrue(detected)
        assertArrayEquals(byteArrayOf(10, 11, 12, 13, 14, 15, 16, 17, 30, 20, 31, 21), StandInYuvImage.encoded)
    }

    /**
     * Demo sign-in past onboarding, the developer's VIN-scanning switch on, then the add-vehicle
     * flow presented on the dashboard as the add-vehicle card's button presents it. The card itself
     * cannot do it in the demo: it shows on the pager's add page, where no car is selected, and the
     * demo's rule lets the flow open only for its car "UltimateBentayga0" (AddVehicleJobsTest).
     */
    private fun openAddVehicle() {
        app = DemoApp().signIn().passOnboarding(acceptMaps = false)
        if (app.settleUntil(3) { app.shows("Rhmi background connection hint action") }) app.tap("Close")
        vinScanningBefore = Preferences.Debug.vinScanning.value
        Preferences.Debug.vinScanning.value = true
        val dashboard = app.fragment<VehicleDashboardFragment>()!!
        dashboard.uiPresenting!!.presentFragmentModally(AddVehicleFragment.create(LoginManager.currentUserAccount!!))
        assertTrue("no add-vehicle screen: ${app.texts()}", app.settleUntil { app.fragment<AddVehicleFragment>()?.isResumed == true })
    }

    /** The user allows what the app asked for in the system's permission dialog. */
    private fun grantRequestedPermission() {
        val request = shadowOf(app.activity).lastRequestedPermission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        app.activity.onRequestPermissionsResult(
            request.requestCode,
            request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED },
        )
    }
}
