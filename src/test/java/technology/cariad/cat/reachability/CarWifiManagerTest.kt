/*
 * Checks that CarWifiManager classifies the wifi WifiManager reports as connected by its subnet
 * together with its search domain, and publishes a car wifi through connectedCarWifi until a
 * non-car network replaces it.
 */
package technology.cariad.cat.reachability

import java.net.InetAddress
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CarWifiManagerTest {
    /**
     * Taken from getInstance and closed in tearDown after each test.
     */
    private val manager = CarWifiManager.getInstance(RuntimeEnvironment.getApplication())

    /**
     * The addresses are IP literals, so getByName parses them without a lookup; the SSID varies
     * only with the address.
     */
    private fun wifi(ip: String, domain: String?) =
        WifiManager.Wifi("ssid-$ip", null, InetAddress.getByName(ip), domain)

    @After
    fun tearDown() {
        // WifiManager holds the connected wifi statically, so it is cleared before the next test.
        WifiManager.updateConnectedWifi(null)
        manager.close()
    }

    @Test
    fun joiningCarWifiIsPublishedAndOtherNetworksClearIt() = runBlocking {
        val car = wifi("10.173.189.12", "MIB3")
        WifiManager.updateConnectedWifi(car)
        // Waits up to 5 seconds for the first non-null value, as the update may be published after
        // updateConnectedWifi returns.
        val found = withTimeout(5_000) { manager.connectedCarWifi.first { it != null } }
        assertEquals(CarWifi.MibWifi(car, CarWifiType.MIB3), found)

        // A phone hotspot is no car wifi and ends the car connection.
        WifiManager.updateConnectedWifi(wifi("192.168.43.7", null))
        assertNull(withTimeout(5_000) { manager.connectedCarWifi.first { it == null } })
    }

    @Test
    fun classifiesBySubnetAndSearchDomain() {
        assertEquals(CarWifiType.MIB2, manager.getCarWifi(wifi("10.173.189.2", "mib-high"))?.type)
        assertEquals(CarWifiType.C20, manager.getCarWifi(wifi("10.174.189.2", "C20"))?.type)
        assertEquals(CarWifiType.MIB1, manager.getCarWifi(wifi("192.168.1.9", "conbox"))?.type)
        // The same domain on the other subnet, or none on a home router's subnet, is no car wifi.
        assertNull(manager.getCarWifi(wifi("10.174.189.2", "mib-high")))
        assertFalse(manager.isCarWifi(wifi("192.168.1.9", null)))
    }
}
