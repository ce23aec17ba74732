/*
 * Tests the vehicle manager over the native GenX stand-in and Robolectric's Bluetooth: vehicles
 * register and unregister, client scanning starts and stops with its tokens, and key exchanges
 * (QR and encrypted) start, refuse a second one and can be cancelled.
 */
package technology.cariad.cat.genx

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import java.net.Inet4Address
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import technology.cariad.cat.genx.crypto.EdDSASigning
import technology.cariad.cat.genx.crypto.RemoteCredentials
import technology.cariad.cat.genx.keyexchange.encryptedkeyexchange.DeviceType
import technology.cariad.cat.genx.keyexchange.encryptedkeyexchange.EncryptionKeyType
import technology.cariad.cat.genx.keyexchange.encryptedkeyexchange.KeyExchangeEncryptionCredentials
import technology.cariad.cat.genx.protocol.data.LinkParameters
import technology.cariad.cat.genx.wifi.Wifi
import technology.cariad.cat.keychain.Keychain
import technology.cariad.cat.lccutility.securestorage.keychain.KeychainSecureStorage

@RunWith(RobolectricTestRunner::class)
class VehicleManagerTest {
    companion object {
        /**
         * Must run before the instance is built, because the keyPair field is generated through
         * the native library.
         */
        @JvmStatic
        @BeforeClass
        fun loadLibrary() = System.loadLibrary("GenX")

        /**
         * Seventeen characters, the length of a vehicle identification number; used as both the
         * vehicle and the antenna VIN.
         */
        const val VIN = "WBENTLEY000000001"
    }

    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * One key pair serves as the manager's key, the antenna's key pair, the remote credentials'
     * public key and the QR code's key.
     */
    private val keyPair = EdDSASigning.KeyPair.generate().getOrThrow()
    private lateinit var manager: VehicleManager
    /**
     * Delegate callbacks append short strings here and may do so off the test thread; the tests
     * poll its size or contents.
     */
    private val events = CopyOnWriteArrayList<String>()

    /**
     * Each callback records text; a failure records the VIN and the error's string form, which the
     * refusal test compares exactly.
     */
    private val qrDelegate = object : QRKeyExchangeDelegate {
        override fun onKeyExchangeStarted() { events += "started" }
        override fun onKeyExchangeSucceeded(keyExchangeInformation: List<KeyExchangeInformation>) { events += "succeeded" }
        override fun onKeyExchangeFailed(vin: String, error: GenXError) { events += "failed $vin $error" }
    }

    private val encryptedDelegate = object : EncryptedKeyExchangeDelegate {
        override fun onKeyExchangeStarted() { events += "started" }
        override fun onKeyExchangeSucceeded(keyExchangeInformation: List<KeyExchangeInformation>) { events += "succeeded" }
        override fun onEncryptedKeyExchangeFailed(deviceType: DeviceType, error: GenXError) { events += "failed $deviceType $error" }
    }

    @Before
    fun setUp() {
        // Grants the scan, connect and fine location permissions, and makes Robolectric's shadows
        // report BLE support, an enabled adapter and enabled location before the manager is built.
        shadowOf(context).grantPermissions(
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
        )
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(context.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
        shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(true)
        // Only BLE is given as a supported transport type; the registration test expects a BLE
        // transport to succeed and a Wi-Fi one to fail.
        manager = VehicleManager(
            context = context,
            keyPair = keyPair,
            deviceInformation = DeviceInformation("Phone", "App", "Maker", "Model", "15", "1.0"),
            secureStorage = KeychainSecureStorage(Keychain.createKeychain(context)),
            linkedParameters = LinkParameters.RequestValues(),
            supportedTransportTypes = setOf(TransportType.BLE),
        )
    }

    /**
     * close() blocks its thread until the scanner stops, and a scanner call still under way may be
     * waiting for the main looper; closing off the main thread keeps the looper running meanwhile.
     */
    @After
    fun tearDown() = await { manager.close() }

    /**
     * Read afresh on each access, so polling sees callbacks as the manager adds or removes them.
     */
    private val scanCallbacks
        get() = shadowOf(context.getSystemService(BluetoothManager::class.java)!!.adapter.bluetoothLeScanner).scanCallbacks

    /**
     * Polls for up to five seconds, idling the main looper each round so posted work can run, then
     * asserts the condition so that a timeout fails the test.
     */
    private fun awaitCondition(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    /**
     * Runs a suspending call off the main thread while the main looper keeps running, since the
     * manager and the beacon scanner post work to it.
     */
    private fun <T> await(block: suspend () -> T): T {
        // The IO scope runs the block on a pool thread while this thread drives the looper in
        // awaitCondition; runBlocking only fetches the finished result or rethrows its exception.
        val deferred = CoroutineScope(Dispatchers.IO).async { block() }
        awaitCondition { deferred.isCompleted }
        return runBlocking { deferred.await() }
    }

    /**
     * Information for one vehicle with only an inner antenna; the remote credentials take fixed
     * 16-byte arrays, one filled with 1 and one with 2, and the same two unsigned numbers appear
     * again in the QR code test.
     */
    private fun information(vin: String) = Vehicle.Information(
        vin,
        VehicleAntenna.Information(
            vin, Antenna.INNER, keyPair,
            RemoteCredentials(keyPair.publicKey, ByteArray(16) { 1 }, ByteArray(16) { 2 }), 7u, 9u,
        ),
        null,
    )

    @Test
    fun vehicleRegistersWithItsAntennaAndUnregisters() {
        // Registration suspends, so it goes through await; the vehicle lookup by VIN that follows
        // does not.
        assertTrue(await { manager.registerVehicles(listOf(information(VIN))) }.isSuccess)
        val antenna = manager.vehicle(VIN)?.innerAntenna

        // A second call of information builds a new object, so this passes only if the antenna's
        // Information compares by its contents.
        assertEquals(information(VIN).innerAntennaInformation, antenna?.information)
        assertTrue(await { antenna!!.bleTransport() }.isSuccess)
        assertTrue(await { antenna!!.wifiTransport() }.isFailure)

        assertTrue(await { manager.unregisterVehicle(VIN) }.isSuccess)
        assertNull(manager.vehicle(VIN))
        // Unregistering a VIN that is no longer registered must fail.
        assertTrue(await { manager.unregisterVehicle(VIN) }.isFailure)
    }

    @Test
    fun clientScanningStartsWithTheFirstTokenAndStopsWithTheLast() {
        // Each start returns its own token; the test expects scanning to stay on while any token
        // is still open.
        val first = await { manager.startScanningForClients() }.getOrThrow()
        val second = await { manager.startScanningForClients() }.getOrThrow()
        awaitCondition { scanCallbacks.isNotEmpty() }

        first.close()
        // The sleep and idle give any stop work time to run; one scan callback must remain,
        // because the second token is still open.
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, scanCallbacks.size)
        second.close()
        awaitCondition { scanCallbacks.isEmpty() }
    }

    @Test
    fun qrKeyExchangeStartsRefusesASecondOneAndCancels() {
        // Built for the same VIN and public key as the vehicle information, with zero-filled
        // 16-byte arrays.
        val qrCode = QRCode.constructForTesting(
            QRCode.Version(1u, 0u, 0u), VIN, keyPair.publicKey, ByteArray(16), ByteArray(16), 7u, 9u,
        )
        manager.startKeyExchange(qrCode, qrDelegate)
        awaitCondition { events == listOf("started") }

        // A second start while the first exchange is running is reported through the delegate's
        // failure callback with KeyExchangeAlreadyInProgress; startKeyExchange itself returns
        // nothing.
        manager.startKeyExchange(qrCode, qrDelegate)
        awaitCondition { events.size == 2 }
        assertEquals("failed $VIN ${GenXError.KeyExchangeAlreadyInProgress}", events[1])

        assertTrue(await { manager.cancelKeyExchange() }.isSuccess)
        // After a cancel a new start is accepted, so a third event, started, must appear.
        manager.startKeyExchange(qrCode, qrDelegate)
        awaitCondition { events.size == 3 && events[2] == "started" }
    }

    @Test
    fun encryptedKeyExchangeStarts() {
        // Encrypt and decrypt hand the data back unchanged; this test only checks that the
        // exchange starts and can be cancelled.
        val credentials = object : KeyExchangeEncryptionCredentials.VKMS {
            override fun encrypt(data: ByteArray, initializationVector: ByteArray) = Result.success(data)
            override fun decrypt(data: ByteArray, initializationVector: ByteArray) = Result.success(data)
        }
        manager.startEncryptedKeyExchange(DeviceType.RSE, encryptedDelegate, credentials, EncryptionKeyType.VKMS)
        awaitCondition { events == listOf("started") }
        assertTrue(await { manager.cancelKeyExchange() }.isSuccess)
    }

    @Test
    fun wifiWithTheHiddenBssidHashesLikeTheWifiItEquals() {
        val address = InetAddress.getByName("192.168.0.2") as Inet4Address
        val known = Wifi("Car", "aa:bb:cc:dd:ee:ff", address, null, null)
        // Android reports this BSSID when the real one is withheld; the set of size 1 checks that
        // hashCode agrees with the expected equality.
        val hidden = Wifi("Car", "02:00:00:00:00:00", address, null, null)

        assertEquals(known, hidden)
        assertEquals(1, setOf(known, hidden).size)
    }
}
