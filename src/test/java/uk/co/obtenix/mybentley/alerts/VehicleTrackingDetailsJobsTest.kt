/*
 * Jobs 79 and 80 from the app's start (demo sign-in, Remote tab, theft-alarm tile, Tracking tab),
 * once the tracking centre has activated the car's registration (demo scenario
 * theftalarm-vts-setup "active", loaded by a pull on the dashboard as a user would after the
 * centre's notice): the registration details open the name editor, filled with the registered
 * name, whose change is sent (PATCH, mappings/vts-registration-edit.json) before the editor
 * closes and the details show it; the tracking certificate opens in the PDF viewer, which the platform's
 * back closes.
 */
package uk.co.obtenix.mybentley.alerts

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.documents.pdf.PDFToolbarFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.edit.VTSEditNameFragment

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class VehicleTrackingDetailsJobsTest {

    @After
    fun resetDemoBackend() = DemoApp.resetScenarios()

    private fun openTracking(): RemoteTab {
        val app = RemoteTab.signInWith("theftalarm-vts-setup", "active")
        app.tapId(R.id.remote)
        return RemoteTab(app).openTracking()
    }

    @Test
    fun registeredNameIsEdited() {
        val app = openTracking().app
        app.waitFor("Alex Demo")
        app.tap("Alex Demo")
        assertTrue(app.settleUntil { app.fragment<VTSEditNameFragment>()?.isResumed == true })
        val form = app.fragment<VTSEditNameFragment>()!!.binding
        assertEquals("Alex", form.firstInput.text.toString())
        form.firstInput.setText("Jordan")
        form.secondInput.setText("Whitfield")
        app.tap("Vts edit confirm button")
        assertTrue("name not sent", app.settleUntil { DemoApp.scenarioState("vts-registration-edit") == "renamed" })
        assertTrue(app.settleUntil { app.fragment<VTSEditNameFragment>() == null })
        // The registration the backend answers holds the name that was sent (the details' list
        // lays out its new rows on the next frame).
        assertTrue("name not shown: ${app.texts()}", app.settleUntil { app.measureCompose(); app.shows("Jordan Whitfield") })
        // That frame also brings up the contacts permission page, answered as a user would (left
        // open, it stood over the next sign-in's theft-alarm tabs).
        RemoteTab.declineContacts(app)
    }

    @Test
    fun certificateOpensInThePdfViewer() {
        val app = openTracking().app
        app.tap("Vts certificate item title")
        assertTrue("no certificate: ${app.texts()}", app.settleUntil { app.fragment<PDFToolbarFragment>()?.isResumed == true })
        app.waitFor("Vts certificate pdf title")
        app.systemBack()
        assertTrue("viewer still shown", app.settleUntil(5) { app.fragment<PDFToolbarFragment>() == null && app.shows("Vts certificate item title") })
    }
}
