/*
 * The car's position, delivered as RHMI vehicle data, reaches a LocationManager through
 * RHMILocationProvider.
 */
package technology.cariad.cat.rhmi.locationkit

import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import technology.cariad.cat.locationkit.LocationManager
import technology.cariad.cat.locationkit.LocationRequestType
import technology.cariad.cat.rhmi.manager.RhmiManager
import technology.cariad.cat.rhmi.service.vehicledata.HmiBase
import technology.cariad.cat.rhmi.service.vehicledata.HmiPlatform
import technology.cariad.cat.rhmi.service.vehicledata.Vehicle
import technology.cariad.cat.rhmi.service.OEM

@RunWith(RobolectricTestRunner::class)
class RHMILocationProviderTest {

    @Test
    fun carLocationReachesTheLocationManager() {
        // The manager is built with fixed settings; only the latest location it keeps is checked
        // below.
        val manager = LocationManager(10, 1, TimeUnit.HOURS, LocationRequestType.HIGH_ACCURACY, 1, TimeUnit.SECONDS, 0f)
        val provider = RHMILocationProvider()
        // The provider is added before start(), so the manager already has it when it starts.
        manager.addProvider(provider)
        manager.start()
        try {
            // vehicleDataRegistry is shared state of the RhmiManager object, so the finally block
            // has to disconnect the vehicle again.
            val registry = RhmiManager.vehicleDataRegistry
            registry.connectVehicle(Vehicle(vin = "VIN1", oem = OEM.BENTLEY, platform = HmiPlatform.RHMI, hmiBase = HmiBase.MIB1))
            // The !! fails the test if the registry has no provider once the vehicle is connected;
            // the map carries the coordinates checked below.
            registry.provider!!.handleData(mapOf("lat" to 51.5, "lon" to -0.12))

            // The location arrives asynchronously, so this polls every 20 ms for at most 5
            // seconds; on timeout the assertNotNull fails rather than the test hanging.
            val deadline = System.currentTimeMillis() + 5000
            while (manager.getLatestLocation() == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(20)
            }
            val location = manager.getLatestLocation()
            assertNotNull(location)
            assertEquals(51.5, location!!.latitude, 1e-9)
            assertEquals(-0.12, location.longitude, 1e-9)
            assertEquals("RHMI_LOCATION_PROVIDER", location.provider)
        } finally {
            // Closing the provider and disconnecting the vehicle leaves the shared registry
            // without a vehicle for the next test.
            provider.close()
            RhmiManager.vehicleDataRegistry.disconnectVehicle()
        }
    }
}
