/*
 * Jobs 88, 89, 91-94 (the Navigation tab) from the app's start: demo sign-in, the Maps consent, the
 * Navigation tab. The map runs on StandInMap (Google's renderer cannot run here); the car's parked
 * position, the places, dealers and the shared place's address come from the demo backend
 * (navigation-* mappings), the head unit's guidance and parking reach the vehicle's RHMI data
 * service. Tested: the parked car on the map (back on it after a dropped pin, whose card opens, and a
 * tap on the map, which closes it, then the car's card and a pin dropped on it; the card's link text views need DeviceLinkMovementMethod),
 * find my car, search (places and dealers; an empty search; a place's card, then the car's), a shared geo location, last-mile
 * guidance and the map controls, tapped while the car's card is open.
 */
package uk.co.obtenix.mybentley.navigation

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowInstrumentation
import technology.cariad.cat.rhmi.service.vehicledata.VehicleDataNavigationDestination
import technology.cariad.cat.rhmi.service.vehicledata.VehicleDataNavigationGuidance
import technology.cariad.cat.rhmi.service.vehicledata.VehicleDataNavigationLocation
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.navigation.poi.data.model.PointOfInterest
import uk.co.obtenix.mybentley.navigation.poi.ui.viewmodel.POIViewModel
import uk.co.obtenix.mybentley.navigation.search.data.model.SearchCategory
import uk.co.obtenix.mybentley.navigation.search.ui.SearchAdapter
import uk.co.obtenix.mybentley.navigation.ui.NavCompanionFragment

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp", shadows = [StandInMapView::class, DeviceLinkMovementMethod::class], instrumentedPackages = ["com.google.android.gms.maps"])
class NavigationJobsTest {

    @Test
    fun mapShowsTheParkedCar() {
        // The onboarding's last page (analytics) lies over the map until it is answered.
        val app = openMap().passOnboarding()
        val map = StandInMap.current!!
        val car = app.settleUntil { vehicleMarker(map) != null }
        assertTrue("markers: ${map.visibleMarkers.map { it.position }}; car finder: ${carFinderState()}", car)
        assertEquals(53.094070, vehicleMarker(map)!!.position.latitude, 1e-5)
        // A long press drops a pin, then the one marker; a tap on the map drops it, and the car is back alone.
        map.fire("setOnMapLongClickListener", LatLng(53.0950, -2.4410))
        assertTrue("markers: ${kinds(map)}", app.settleUntil(10) { kinds(map) == listOf(PointOfInterest.Kind.DROPPED_PIN) })
        assertTrue("on screen: ${app.texts()}", app.settleUntil(10) { onScreen(app, "Dropped pin") })
        map.fire("setOnMapClickListener", LatLng(53.0950, -2.4410))
        assertTrue("markers: ${kinds(map)}", app.settleUntil(20) { kinds(map) == listOf(PointOfInterest.Kind.VEHICLE) })
        assertTrue("the pin's card is still on screen", app.settleUntil(10) { !onScreen(app, "Dropped pin") })
        // The car's card after the pin's, and a pin dropped on the car's card: each card shows its own place.
        map.tapMarker(vehicleMarker(map)!!.tag!!)
        assertTrue("on screen: ${app.texts()}", app.settleUntil(10) { app.texts().any { it.startsWith("Parking time: ") } })
        map.fire("setOnMapLongClickListener", LatLng(53.0950, -2.4410))
        assertTrue("on screen: ${app.texts()}", app.settleUntil(10) { onScreen(app, "Dropped pin") })
    }

    @Test
    fun carMarkerShowsWhereTheCarIsParked() {
        val app = openMap()
        val map = StandInMap.current!!
        app.settleUntil { vehicleMarker(map) != null }
        map.tapMarker(vehicleMarker(map)!!.tag!!)
        assertTrue("on screen: ${app.texts()}", app.settleUntil(10) { app.texts().any { it.startsWith("Parking time: ") && it != "Parking time: --" } })
        // The card is drawn: its sheet has come up into the window.
        val parkingTime = app.views().filterIsInstance<TextView>().first { it.text.startsWith("Parking time: ") }
        assertTrue("the car's card is off screen", app.settleUntil(10) { parkingTime.getGlobalVisibleRect(Rect()) })
    }

    @Test
    fun sharedGeoLocationOpensOnTheMap() {
        val app = openMap()
        val instrumentation = ShadowInstrumentation.getInstrumentation()
        instrumentation.callActivityOnPause(app.activity)
        instrumentation.callActivityOnNewIntent(app.activity, Intent(Intent.ACTION_VIEW, Uri.parse("geo:53.0950,-2.4410")))
        instrumentation.callActivityOnResume(app.activity)
        // The shared place is offered as a destination, with its address as text.
        app.waitFor("Add destination action")
        app.waitFor("1 Market Street, Crewe CW1 2EG, United Kingdom", 10)
    }

    @Test
    fun searchFindsPlacesAndDealersAndAnEmptySearchShowsNone() {
        val app = openMap()
        app.tapId(R.id.map_search_text)
        app.waitFor("Places")
        assertTrue(app.type("Search", "Demo"))
        assertTrue("results: ${results(app)}", app.settleUntil(15) {
            results(app).containsAll(listOf(SearchCategory.GOOGLE to "Demo Cafe", SearchCategory.DEALERS to "Demo Dealer Crewe"))
        })
        app.waitFor("1 Market Street, Crewe CW1 2EG, United Kingdom")
        assertTrue(app.type("Search", ""))
        assertTrue("results: ${results(app)}", app.settleUntil(10) { SearchCategory.GOOGLE to "Demo Cafe" !in results(app) })
        // A place's card, then the car's, tapped on the map once the search is closed.
        assertTrue(app.type("Search", "Cafe"))
        app.tap("Demo Cafe", 15)
        assertTrue("on screen: ${app.texts()}", app.settleUntil(10) { onScreen(app, "Demo Cafe") })
        app.tapId(R.id.navigation_search_image_view)
        val map = StandInMap.current!!
        assertTrue(app.settleUntil(10) { vehicleMarker(map) != null })
        map.tapMarker(vehicleMarker(map)!!.tag!!)
        assertTrue("on screen: ${app.texts()}", app.settleUntil(10) { app.texts().any { it.startsWith("Parking time: ") } })
    }

    /** The search list's result rows: category and shown name. */
    private fun results(app: DemoApp) = app.views().filterIsInstance<RecyclerView>().mapNotNull { it.adapter as? SearchAdapter }
        .flatMap { adapter -> adapter.items.filterIsInstance<SearchAdapter.Entry.Result>().map { it.category.category to it.poiViewModel.name.format() } }

    @Test
    fun lastMileNotificationAfterParking() {
        val app = openMap()
        val vehicle = LoginManager.currentUserAccount!!.vehicleManager.vehicles!!.first()
        val destination = VehicleDataNavigationDestination.create(53.0950, -2.4410, formattedString = "Demo Cafe, Crewe")!!
        vehicle.rhmiDataService.updateNavigationData(VehicleDataNavigationGuidance(isActive = true, finalDestination = destination))
        vehicle.rhmiDataService.updateLastVehicleLocation(VehicleDataNavigationLocation(53.0907, -2.4449, 0.0))
        app.settle(1)
        vehicle.rhmiDataService.onVehicleUnavailable()
        app.settle(3)
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
        assertTrue("on screen: ${app.texts()}", app.settleUntil(10) {
            app.shows("v6") || shadowOf(manager).allNotifications.any { it.extras.getCharSequence("android.title")?.toString() == "v6" }
        })
    }

    @Test
    fun mapControlsSwitchLayersAndTurnNorthWhileTheCarsCardIsOpen() {
        // The onboarding's last page (analytics) lies over the map until it is answered.
        val app = openMap().passOnboarding()
        val map = StandInMap.current!!
        app.settleUntil { vehicleMarker(map) != null }
        map.tapMarker(vehicleMarker(map)!!.tag!!)
        assertTrue("no card: ${app.texts()}", app.settleUntil(10) { app.texts().any { it.startsWith("Parking time: ") } })
        app.settle(1)
        // A finger on each control's centre, with the card's sheet up from the bottom.
        app.tapAt(view(app, R.id.map_first_button))
        app.settle(1)
        app.tapAt(view(app, R.id.map_switch_one))
        app.tapAt(view(app, R.id.map_switch_two))
        app.settle(1)
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType)
        assertTrue(map.trafficEnabled)
        map.camera = CameraPosition(map.camera.target, map.camera.zoom, 0f, 200f)
        map.fire("setOnCameraIdleListener")
        app.settle(1)
        app.tapAt(view(app, R.id.reset_north_button))
        app.settle(2)
        assertEquals(0f, map.camera.bearing, 0.01f)
    }

    /** What the car's marker comes from: the car finder's points and each vehicle's service and report. */
    private fun carFinderState() = LoginManager.currentUserAccount?.let { account ->
        "points ${account.navigationContext.carFinderManager.pois.value.size}, " + account.vehicleManager.vehicles?.map { vehicle ->
            vehicle.services?.carFinderService?.run { "available $isAvailable, enabled $isEnabled, ${reportLoadable.stateBindable.value}, ${location.value}" }
        }
    }

    private fun vehicleMarker(map: StandInMap) =
        map.visibleMarkers.firstOrNull { (it.tag as? POIViewModel)?.pointOfInterest?.kind == PointOfInterest.Kind.VEHICLE }

    /** A shown text view with [text] lies (partly) in the window. */
    private fun onScreen(app: DemoApp, text: String) =
        app.views().filterIsInstance<TextView>().any { it.text.toString() == text && it.getGlobalVisibleRect(Rect()) }

    private fun kinds(map: StandInMap) = map.visibleMarkers.mapNotNull { (it.tag as? POIViewModel)?.pointOfInterest?.kind }

    /** The shown view [id] of this test's activity (an earlier test's activity of the same JVM may show the map too). */
    private fun view(app: DemoApp, id: Int): View = all(app.activity.window.decorView).first { it.id == id && it.isShown }

    companion object {
        /**
         * Demo sign-in with contacts, calendar and location granted (before the sign-in, or in the
         * onboarding's permission pages as a user grants them), then the Navigation tab past the Maps consent.
         */
        internal fun openMap(grantInOnboarding: Boolean = false): DemoApp {
            StandInMap.current = null
            val application = RuntimeEnvironment.getApplication()
            // The merged manifest of a real build carries Play services' version (library manifests are not merged here).
            val info = shadowOf(application.packageManager).getInternalMutablePackageInfo(application.packageName).applicationInfo!!
            info.metaData = (info.metaData ?: Bundle()).apply { putInt("com.google.android.gms.version", GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) }
            if (!grantInOnboarding) shadowOf(application).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALENDAR,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
            )
            val app = DemoApp().signIn()
            if (grantInOnboarding) app.passOnboarding()
            app.settle(2)
            if (app.shows("Z8")) app.tap("Z8")
            app.settle(1)
            views(app).filterIsInstance<BottomNavigationView>().first().findViewById<View>(R.id.navigation)!!.performClick()
            app.settle(2)
            if (app.shows("Z8")) app.tap("Z8")
            assertTrue("no map; on screen: ${app.texts()}", app.settleUntil { StandInMap.current != null && app.fragment<NavCompanionFragment>()?.isVisible == true })
            app.settle(2)
            return app
        }

        private fun views(app: DemoApp): List<View> = app.windows.flatMap { all(it) }

        private fun all(view: View): List<View> =
            if (view is ViewGroup && view.visibility == View.VISIBLE) listOf(view) + (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else listOf(view)
    }
}
