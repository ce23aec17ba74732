/*
 * Tests the beacon scanner on AltBeacon under Robolectric: a monitored beacon's region is ranged
 * once it is entered, ranged beacons are classified by their distance, and leaving the region
 * drops the beacon; stopping ends monitoring and ranging; closing removes the notifiers from the shared
 * manager; scanning refuses to start without Bluetooth.
 */
package technology.cariad.cat.beaconscanner

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.pm.PackageManager
import android.os.Looper
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.Region
import org.altbeacon.beacon.distance.CurveFittedDistanceCalculator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.altbeacon.beacon.Beacon as RangedBeacon

@RunWith(RobolectricTestRunner::class)
class BeaconScannerTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val beacon = Beacon(UUID.fromString("56574147-677e-4f38-8372-424541434f4e"), 7u, 9u)

    @Before
    fun setUp() {
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(context.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
        // What AltBeacon's scan service sets before it reports ranged beacons
        RangedBeacon.setDistanceCalculator(CurveFittedDistanceCalculator(0.42093, 6.9476, 0.54992))
        // AltBeacon's manager is a process-wide singleton: regions of earlier tests would still be monitored
        BeaconManager.getInstanceForApplication(context).run { monitoredRegions.toList().forEach(::stopMonitoring) }
    }

    /**
     * Runs a suspending call off the main thread while the main looper keeps running, since the
     * scanner makes its BeaconManager calls there.
     */
    private fun <T> await(block: suspend () -> T): T {
        val deferred = CoroutineScope(Dispatchers.IO).async { block() }
        val deadline = System.currentTimeMillis() + 5_000
        while (!deferred.isCompleted && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return runBlocking { deferred.await() }
    }

    private fun ranged(rssi: Int) = RangedBeacon.Builder()
        .setId1(beacon.proximityUUID.toString()).setId2("7").setId3("9")
        .setRssi(rssi).setTxPower(-59).build()

    /** Starts scanning for [beacon] and enters its monitored region, which is then ranged. */
    private fun scanningInEnteredRegion(): Pair<BeaconScanner, Region> {
        val scanner = BeaconScanner.create(context)
        val beaconManager = BeaconManager.getInstanceForApplication(context)
        await { scanner.updateBeacons(listOf(beacon)) }
        assertNull(await { scanner.startScanning() })
        val region = beaconManager.monitoredRegions.single()
        assertTrue(scanner.isScanning)

        beaconManager.monitoringNotifiers.forEach { it.didEnterRegion(region) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(setOf(region), beaconManager.rangedRegions.toSet())
        return scanner to region
    }

    @Test
    fun enteredBeaconIsRangedClassifiedByDistanceAndDroppedOnExit() {
        val (scanner, region) = scanningInEnteredRegion()
        val beaconManager = BeaconManager.getInstanceForApplication(context)

        val proximities = listOf(-59, -40, -90).map { rssi ->
            beaconManager.rangingNotifiers.forEach { it.didRangeBeaconsInRegion(listOf(ranged(rssi)), region) }
            scanner.beaconsState.value
        }
        assertEquals(
            listOf(setOf(BeaconProximity.Immediate(beacon)), setOf(BeaconProximity.Near(beacon)), setOf(BeaconProximity.Far(beacon))),
            proximities,
        )

        beaconManager.monitoringNotifiers.forEach { it.didExitRegion(region) }
        val deadline = System.currentTimeMillis() + 5_000
        while (scanner.beaconsState.value.isNotEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertEquals(emptySet<BeaconProximity>(), scanner.beaconsState.value)
    }

    @Test
    fun stopScanningStopsMonitoringAndRanging() {
        val (scanner, _) = scanningInEnteredRegion()
        val beaconManager = BeaconManager.getInstanceForApplication(context)

        await { scanner.stopScanning() }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(beaconManager.monitoredRegions.isEmpty())
        assertTrue(beaconManager.rangedRegions.isEmpty())
    }

    @Test
    fun closeRemovesNotifiersFromSharedManager() {
        val beaconManager = BeaconManager.getInstanceForApplication(context)
        val before = beaconManager.monitoringNotifiers.size to beaconManager.rangingNotifiers.size

        BeaconScanner.create(context).close()

        assertEquals(before, beaconManager.monitoringNotifiers.size to beaconManager.rangingNotifiers.size)
    }

    @Test
    fun scanningDoesNotStartWithBluetoothOff() {
        shadowOf(context.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(false)
        val scanner = BeaconScanner.create(context)

        assertEquals(
            BeaconScanner.Error.InvalidStatus(BeaconScanner.Status.BleNotEnabled),
            await { scanner.startScanning() },
        )
        assertTrue(!scanner.isScanning)
    }
}
