/*
 * Job 73 from the app's start (demo sign-in with the Maps consent accepted, Remote tab, Alerts tile,
 * Geofencing page) in one run, as the demo backend's geofences load once per JVM: the page shows the
 * car's two geofences (mappings/alerts-geofence-two-areas.json); "Home" is removed in its editor
 * and "Office" stays; Office's editor shows the map (StandInMap, as Google's renderer cannot run
 * here), refuses an empty name, and a drag of the map and the radius slider draw the area anew;
 * the toolbar's add icon opens the editor on a new geofence, drawn by a drag of the map and named;
 * the new geofence's switch turns it off, and, with as many active geofences as the car allows,
 * refuses to turn it on again (a banner names the limit); a list with more active geofences than
 * the car allows is not sent (the error names the active limit); within the limit the switch turns
 * the geofence on again; the edited list is sent.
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
    fun geofenceIsRemovedDrawnAnewAddedSwitchedAndSent() {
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

        app.tap("Home")
        app.tap("Alerts edit remove")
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

        // A new geofence: the add icon opens an editor with no remove button; its area is drawn on the map.
        StandInMap.current = null
        app.tapId(R.id.tool_bar_back_button)
        app.waitFor("Geofencing editing screen title")
        assertFalse("a new geofence cannot be removed", app.shows("Alerts edit remove"))
        assertTrue(remote.typeField("Park"))
        assertTrue("no map", app.settleUntil { app.fragment<GeofencingEditingFragment>()?.editingViewModel?.mapController != null })
        StandInMap.current!!.apply {
            fire("setOnCameraMoveStartedListener", GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE)
            camera = CameraPosition(LatLng(51.5010, -0.1420), camera.zoom, 0f, 0f)
            fire("setOnCameraIdleListener")
        }
        assertTrue(app.settleUntil { remote.isEnabled("Alerts edit save") })
        app.tap("Alerts edit save")
        assertTrue(app.settleUntil { app.measureCompose(); app.fragment<GeofencingEditingFragment>() == null && app.shows("Park") })
        val park = model.editableDefinitions.value.single { it.name == "Park" }
        assertEquals(51.5010, park.area.circle.coordinate.latitude, 0.001)
        assertTrue("a new geofence is active while the car allows", park.isEnabled)

        // Park's switch turns it off; with as many other active geofences as allowed, it stays off.
        val switch = "switch_list_item_alerts_tab"
        assertTrue(remote.clickTagInRow("Park", switch))
        assertTrue(app.settleUntil { !park.isEnabled })
        val limit = model.uiStateBindable.value.maximumActiveProfileCount
        val edited = model.editableDefinitions.value
        model.editableDefinitions.value = edited + (2..limit).map { GeofencingDefinitionViewModel("Area $it") }
        assertTrue(app.settleUntil { app.measureCompose(); app.shows("Area $limit") })
        assertTrue(remote.clickTagInRow("Park", switch))
        app.waitFor("Alerts max active reached $limit")
        assertFalse("over the active limit", park.isEnabled)

        // One active geofence more than the car allows is not sent; the error names the active limit.
        model.editableDefinitions.value = (1..limit + 1).map { GeofencingDefinitionViewModel("Area $it") }
        val error = runBlocking { model.sendDefinitions() }
        model.editableDefinitions.value = edited
        assertTrue("$error", error is AlertsError.MaximumActiveProfileCountExceeded)
        assertEquals(limit, (error as AlertsError.MaximumActiveProfileCountExceeded).count)
        assertEquals("nothing sent", "two-areas", DemoApp.scenarioState(definitions))

        // Within the limit again, Park's switch turns it back on.
        assertTrue(app.settleUntil { app.measureCompose(); !app.shows("Area $limit") })
        assertTrue(remote.clickTagInRow("Park", switch))
        assertTrue(app.settleUntil { park.isEnabled })

        assertTrue(app.settleUntil { remote.isEnabled("ALERTS SEND") })
        app.tap("ALERTS SEND")
        // Sent: the alert pages close, and the backend holds the new list.
        assertTrue(app.settleUntil { app.fragment<AlertsDetailsFragment>() == null })
        assertEquals("saved", DemoApp.scenarioState(definitions))
    }
}
