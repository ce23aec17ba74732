/*
 * Job 73 from the app's start (demo sign-in with the Maps consent accepted, Remote tab, Alerts tile,
 * Geofencing page) in one run, as the demo backend's geofences load once per JVM: the page shows the
 * car's two geofences (mappings/alerts-geofence-two-areas.json); "Home" is deleted and "Office"
 * stays; Office's editor shows the map (StandInMap, as Google's renderer cannot run here),
 * refuses an empty name, and a drag of the map and the radius slider draw the area anew; a
 * list with more active geofences than the car allows is not sent (the error names the active
 * limit); the edited list is sent.
 */
package uk.co.obtenix.mybentley.alerts

import android.widget.SeekBar
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import technology.cariad.cat.utility.measurement.DistanceUnit
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alerts.geofence.ui.GeofencingEditingFragment
import uk.co.obtenix.mybentley.alerts.geofence.ui.viewmodel.GeofencingDefinitionViewModel
import uk.co.obtenix.mybentley.alerts.ui.AlertsDetailsFragment
import uk.co.obtenix.mybentley.errorhandling.AlertsError
import uk.co.obtenix.mybentley.navigation.StandInMap
import uk.co.obtenix.mybentley.navigation.StandInMapView

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp", shadows = [StandInMapView::class], instrumentedPackages = ["com.google.android.gms.maps"])
class GeofenceAlertsJobsTest {

    private val definitions = "alerts-geofencing-definitions"

    @After
    fun resetDemoBackend() = DemoApp.resetScenarios()

    @Test
    fun geofenceIsDeletedDrawnAnewOnTheMapAndSent() {
        val app = DemoApp().signInWith(definitions to "two-areas").passOnboarding(acceptMaps = true)
        app.tapId(R.id.remote)
        val remote = RemoteTab(app)
        remote.tapTile("Alerts subtitle")
        app.waitFor("SPEED ALERTS TAB TITLE")
        app.tap("Geofencing title")
        assertTrue("no geofences; on screen: ${app.texts()}", app.settleUntil { app.measureCompose(); app.shows("Home") && app.shows("Office") })
        // Office: a 500 m area.
        assertTrue(app.shows("547 Unit yard"))
        assertFalse("nothing changed yet", remote.isEnabled("ALERTS SEND"))

        assertTrue(remote.clickTagInRow("Home", "imageButton_delete_list_item_alerts_tab"))
        app.tap("Confirm positive button")
        assertTrue(app.settleUntil { app.measureCompose(); !app.shows("Home") })
        assertTrue("the other geofence stays", app.shows("Office"))

        StandInMap.current = null
        app.tap("Office")
        app.waitFor("Geofencing editing screen title")
        assertTrue(remote.typeField(""))
        app.settle(1)
        assertFalse("an empty name cannot be saved", remote.isEnabled("Alerts edit save"))
        assertTrue(remote.typeField("Work"))
        assertTrue("no map", app.settleUntil { app.fragment<GeofencingEditingFragment>()?.editingViewModel?.mapController != null })
        val map = StandInMap.current!!
        // A finger drags the map to a new centre, then the slider sets another radius.
        map.fire("setOnCameraMoveStartedListener", GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE)
        map.camera = CameraPosition(LatLng(51.5200, -0.1000), map.camera.zoom, 0f, 0f)
        map.fire("setOnCameraIdleListener")
        val slider = app.views().filterIsInstance<SeekBar>().single()
        slider.progress = slider.max / 4
        assertTrue(app.settleUntil { remote.isEnabled("Alerts edit save") })
        app.tap("Alerts edit save")
        assertTrue(app.settleUntil { app.fragment<GeofencingEditingFragment>() == null })
        val model = app.fragment<AlertsDetailsFragment>()!!.viewModel.geofencingViewModel
        val area = model.editableDefinitions.value.single().area.circle
        assertEquals(51.5200, area.coordinate.latitude, 0.001)
        assertEquals(-0.1000, area.coordinate.longitude, 0.001)
        assertNotEquals(500.0, area.radius.convertTo(DistanceUnit.METER), 1.0)
        assertTrue(app.settleUntil { app.measureCompose(); app.shows("Work") && !app.shows("547 Unit yard") })

        // One active geofence more than the car allows is not sent; the error names the active limit.
        val limit = model.uiStateBindable.value.maximumActiveProfileCount
        val edited = model.editableDefinitions.value
        model.editableDefinitions.value = (1..limit + 1).map { GeofencingDefinitionViewModel("Area $it") }
        val error = runBlocking { model.sendDefinitions() }
        model.editableDefinitions.value = edited
        assertTrue("$error", error is AlertsError.MaximumActiveProfileCountExceeded)
        assertEquals(limit, (error as AlertsError.MaximumActiveProfileCountExceeded).count)
        assertEquals("nothing sent", "two-areas", DemoApp.scenarioState(definitions))

        assertTrue(app.settleUntil { remote.isEnabled("ALERTS SEND") })
        app.tap("ALERTS SEND")
        // Sent: the alert pages close, and the backend holds the new list.
        assertTrue(app.settleUntil { app.fragment<AlertsDetailsFragment>() == null })
        assertEquals("saved", DemoApp.scenarioState(definitions))
    }
}
