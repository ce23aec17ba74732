package technology.cariad.cat.locationkit

import android.Manifest
import android.content.Context
import android.location.Location
import java.lang.ref.Reference
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.location.LocationManager as AndroidLocationManager

@RunWith(RobolectricTestRunner::class)
class LocationManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val system = context.getSystemService(Context.LOCATION_SERVICE) as AndroidLocationManager

    private fun fix(provider: String, accuracy: Float, seconds: Long) = Location(provider).apply {
        latitude = 53.09; longitude = -2.47; this.accuracy = accuracy; time = System.currentTimeMillis()
        elapsedRealtimeNanos = TimeUnit.SECONDS.toNanos(seconds)
    }

    @Test
    fun providersFeedTheObserversAndTheLatestLocation() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(system).setProviderEnabled(AndroidLocationManager.GPS_PROVIDER, true)
        val manager = LocationManager(10, 1, TimeUnit.MINUTES, LocationRequestType.HIGH_ACCURACY, 1, TimeUnit.SECONDS, 0f)
        val seen = LinkedBlockingQueue<Location>()
        val observer = { location: Location -> seen.put(location) }
        manager.observers.addObserver(null, observer)
        manager.addProvider(BaseLocationProvider(context))
        manager.start()

        val coarse = fix(AndroidLocationManager.GPS_PROVIDER, 50f, 1)
        shadowOf(system).simulateLocation(coarse)
        shadowOf(manager.getLooper()).idle()
        assertEquals(coarse.accuracy, seen.poll(5, TimeUnit.SECONDS)!!.accuracy)
        val fine = fix(AndroidLocationManager.GPS_PROVIDER, 5f, 3)
        shadowOf(system).simulateLocation(fine)
        shadowOf(manager.getLooper()).idle()
        seen.poll(5, TimeUnit.SECONDS)!!

        assertEquals(5f, manager.getLatestLocation()!!.accuracy)
        Reference.reachabilityFence(observer) // the manager's observers are held weakly
        manager.stop()
    }
}
