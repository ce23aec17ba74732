/*
 * The fused POI list of the Navigation tab (car finder, favourites, destinations) skips a child's
 * change while a child refreshes and makes it up when the refresh ends, also for a child that was
 * already refreshing when it was added (as a car's finder whose report still loads at sign-in).
 */
package uk.co.obtenix.mybentley.navigation.manager

import de.ixmevex.bindables.constantBindable
import de.ixmevex.bindables.mutableBindableOf
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import technology.cariad.cat.geokit.Coordinate
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.navigation.poi.POIProvider
import uk.co.obtenix.mybentley.navigation.poi.data.model.PointOfInterest
import uk.co.obtenix.mybentley.util.loadables.RefreshResult
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger

@RunWith(RobolectricTestRunner::class)
class FusedPOIManagerTest {

    @Test
    fun childStillRefreshingWhenAddedIsFusedOnceItsRefreshEnds() {
        DemoApp().signIn()
        val navigationContext = LoginManager.currentUserAccount!!.navigationContext
        val refreshing = mutableBindableOf(true)
        val childPois = MutableStateFlow<List<PointOfInterest>>(emptyList())
        val child = object : POIManager<PointOfInterest>(navigationContext) {
            override val pois = childPois
            override val enabledBindable = constantBindable(true)
            override val refreshingBindable = refreshing
            override val serviceId = "child"
            override val isAvailable = true
            override suspend fun refresh2(refreshTrigger: RefreshTrigger): RefreshResult = RefreshResult.Success()
        }
        val fused = object : FusedPOIManager<PointOfInterest, POIManager<PointOfInterest>>(navigationContext, emptyList()) {}
        fused.addManager(child)
        Thread.sleep(500)
        val car = object : PointOfInterest(PointOfInterest.Kind.VEHICLE, POIProvider.EXTERNAL, "car", "Car", Coordinate(53.09, -2.44), null) {}
        // The child's point comes while it refreshes, and is skipped until the refresh ends.
        childPois.value = listOf(car)
        Thread.sleep(500)
        refreshing.value = false
        val deadline = System.currentTimeMillis() + 5_000
        while (fused.pois.value.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(100)
        assertEquals(listOf(car), fused.pois.value)
    }
}
