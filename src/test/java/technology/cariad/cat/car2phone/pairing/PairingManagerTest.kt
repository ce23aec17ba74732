/*
 * Tests the pairing manager over the vehicle manager and the native GenX stand-in: a QR pairing
 * whose key exchange succeeds is stored as an offline pairing and persisted, and a removed one is
 * gone from the pairings and the storage; valid online pairings from the provider join them,
 * invalid ones are dropped, and an online pairing replaces the local one of its antenna; an added
 * antenna is stored on its own side, and the exception handler only logs.
 */
package technology.cariad.cat.car2phone.pairing

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import technology.cariad.cat.genx.Antenna
import technology.cariad.cat.genx.CGXAntenna
import technology.cariad.cat.genx.DeviceInformation
import technology.cariad.cat.genx.InternalVehicleManager
import technology.cariad.cat.genx.QRCode
import technology.cariad.cat.genx.TransportType
import technology.cariad.cat.genx.Vehicle
import technology.cariad.cat.genx.VehicleAntenna
import technology.cariad.cat.genx.VehicleManager
import technology.cariad.cat.genx.crypto.EdDSASigning
import technology.cariad.cat.genx.crypto.RemoteCredentials
import technology.cariad.cat.genx.protocol.data.LinkParameters
import technology.cariad.cat.keychain.Keychain
import technology.cariad.cat.keystore.FakeAndroidKeyStore
import technology.cariad.cat.lccutility.securestorage.keychain.KeychainSecureStorage

@RunWith(RobolectricTestRunner::class)
class PairingManagerTest {
    companion object {
        /**
         * Runs once before any test of the class, so the native library is loaded before a test
         * instance builds its fields and the vehicle manager.
         */
        @JvmStatic
        @BeforeClass
        fun loadLibrary() = System.loadLibrary("GenX")

        /**
         * VIN is paired by QR code in the tests; OTHER_VIN only ever arrives as an online pairing
         * from the provider.
         */
        const val VIN = "WBENTLEY000000001"
        const val OTHER_VIN = "WBENTLEY000000002"
    }

    private val context: Application = RuntimeEnvironment.getApplication()
    private val keyPair = EdDSASigning.KeyPair.generate().getOrThrow()
    /**
     * Tests push online pairings by assigning pairings.value; the manager is expected to react to
     * that flow. onPairingInvalidated does nothing.
     */
    private val provider = object : PairingManager.PairingProvider {
        override val pairings = MutableStateFlow(emptySet<Pairing>())
        override fun onPairingInvalidated() = Unit
    }
    /**
     * Every permission check passes and every request or educational screen is accepted, so
     * pairing is never held up by a prompt.
     */
    private val permissions = object : PairingManager.PermissionsDelegate {
        override fun isBackgroundLocationPermissionRequired() = false
        override fun shouldShowExplanation(permission: Permission) = false
        override suspend fun requestPermission(permission: Permission) = PairingManager.PermissionsDelegate.RequestPermissionResult.GRANTED
        override suspend fun showEducationalScreen(permission: Permission) = PairingManager.PermissionsDelegate.EducationalScreenResult.ACCEPTED
        override fun showPermissionDeniedScreen(permission: Permission) = Unit
    }
    private lateinit var vehicleManager: VehicleManager
    private lateinit var storage: PairingManagerStorageImpl
    private lateinit var manager: PairingManagerImpl

    @Before
    fun setUp() {
        // Installed before the Keychain below is created, so the keychain's keys live in
        // FakeAndroidKeyStore.
        FakeAndroidKeyStore.install()
        // Robolectric shadows grant the Bluetooth and fine location permissions, declare BLE
        // support and switch Bluetooth and location on, so the manager finds a device that can
        // pair.
        shadowOf(context).grantPermissions(
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
        )
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(context.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
        shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(true)
        val secureStorage = KeychainSecureStorage(Keychain.createKeychain(context))
        vehicleManager = VehicleManager(
            context = context,
            keyPair = keyPair,
            deviceInformation = DeviceInformation("Phone", "App", "Maker", "Model", "15", "1.0"),
            secureStorage = secureStorage,
            linkedParameters = LinkParameters.RequestValues(),
            supportedTransportTypes = setOf(TransportType.BLE),
        )
        // The storage and the vehicle manager share one secureStorage; restoreLocalPairings in the
        // tests reads back what the manager persisted through it.
        storage = PairingManagerStorageImpl(secureStorage, "test", Dispatchers.IO)
        manager = PairingManagerImpl(context, permissions, provider, storage, vehicleManager, keyPair, null)
    }

    /**
     * close is a suspend call; it goes through await so the main looper keeps being drained while
     * it finishes.
     */
    @After
    fun tearDown() = await { manager.close() }

    /**
     * Polls every 10 ms for up to 5 s, idling Robolectric's main looper each round so work posted
     * to it runs; if the deadline passes first, the final assert fails the test. A condition that
     * turns true on the third round returns after about 30 ms.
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
     * The block runs on Dispatchers.IO rather than under runBlocking on the test thread, so that
     * thread stays free to drain the main looper while it waits; once the deferred is complete,
     * runBlocking only fetches the result or rethrows the block's exception.
     */
    private fun <T> await(block: suspend () -> T): T {
        val deferred = CoroutineScope(Dispatchers.IO).async { block() }
        awaitCondition { deferred.isCompleted }
        return runBlocking { deferred.await() }
    }

    /**
     * Credentials with the test's own public key and two 16-byte arrays filled with seed, beacon
     * major 7 and minor 9; different seeds give pairings that differ from one another, e.g.
     * information(1) and information(2) for two vehicles.
     */
    private fun information(seed: Byte) = Pairing.AntennaInformation(
        RemoteCredentials(keyPair.publicKey, ByteArray(16) { seed }, ByteArray(16) { seed }), 7u, 9u,
    )

    /**
     * Starts a QR pairing and reports the outer antenna's key exchange as the native core does.
     */
    private fun pairByQRCode() {
        val secret = ByteArray(16) { 3 }
        manager.startQRCodePairing(
            QRCode.constructForTesting(QRCode.Version(1u, 0u, 0u), VIN, keyPair.publicKey, secret, secret, 7u, 9u),
        )
        // The 200 ms pause gives the started pairing time to register before the key exchange is
        // reported; the report is fed straight into InternalVehicleManager with the outer
        // antenna's raw value, and the wait then lasts until the manager records the offline
        // pairing.
        Thread.sleep(200)
        (vehicleManager as InternalVehicleManager).onKeyExchangeSucceeded(VIN, CGXAntenna.CGXAntennaOuter.rawValue)
        awaitCondition { manager.isPairedOffline(VIN, Antenna.OUTER) }
    }

    @Test
    fun qrPairingIsStoredPersistedAndRemoved() {
        pairByQRCode()
        // Exactly one local pairing was persisted, and it belongs to VIN.
        assertEquals(listOf(VIN), storage.restoreLocalPairings().map { it.vin })

        // Removal is a suspend call; afterwards neither the manager nor the storage may still hold
        // the pairing.
        await { manager.removeQRCodePairing(VIN, Antenna.OUTER) }
        assertFalse(manager.isPaired(VIN, Antenna.OUTER))
        assertTrue(storage.restoreLocalPairings().isEmpty())
    }

    @Test
    fun validOnlinePairingsJoinAndReplaceTheLocalPairingOfTheirAntenna() {
        pairByQRCode()
        // OTHER_VIN's online pairing is expected to be accepted and the entry with the VIN
        // "INVALID" dropped, while VIN keeps its offline QR pairing.
        provider.pairings.value = setOf(Pairing.Online.ofOuter(OTHER_VIN, information(1)), Pairing.Online.ofOuter("INVALID", information(0)))
        awaitCondition { manager.isPairedOnline(OTHER_VIN, Antenna.OUTER) }
        assertFalse(manager.isPaired("INVALID", Antenna.OUTER))
        assertTrue(manager.isPairedOffline(VIN, Antenna.OUTER))

        // An online outer pairing for VIN must replace VIN's offline one: the manager reports it
        // online only, and the local pairing also leaves the storage.
        provider.pairings.value = provider.pairings.value + Pairing.Online.ofOuter(VIN, information(2))
        awaitCondition { manager.isPairedOnline(VIN, Antenna.OUTER) && !manager.isPairedOffline(VIN, Antenna.OUTER) }
        assertTrue(storage.restoreLocalPairings().isEmpty())
    }

    @Test
    fun addedOuterAntennaIsStoredAsOuterAntenna() {
        // A vehicle with no antennas and no antenna events; it only serves as the target handed to
        // handleAntennaEvent.
        val vehicle = object : Vehicle {
            override val vin = VIN
            override val innerAntenna: VehicleAntenna.Inner? = null
            override val outerAntenna: VehicleAntenna.Outer? = null
            override val isBluetoothEnabled = MutableStateFlow(true)
            override val isWifiEnabled = MutableStateFlow(false)
            override val antennasChanged = emptyFlow<Vehicle.AntennaEvent>()
        }
        val outer = information(1)
        // The event adds an outer antenna built from information(1) and the test's key pair.
        val event = Vehicle.AntennaEvent.AntennaAdded(
            Antenna.OUTER,
            VehicleAntenna.Information(VIN, Antenna.OUTER, keyPair, outer.remoteCredentials, outer.beaconMajor, outer.beaconMinor),
        )

        // handleAntennaEvent is called directly with an empty set rather than through the
        // vehicle's event flow.
        await { handleAntennaEvent(event, emptySet(), manager, vehicle) }
        assertTrue(manager.isPairedOffline(VIN, Antenna.OUTER))
        // The inner side must stay unpaired, so the antenna is stored under the side the event
        // names and nowhere else.
        assertFalse(manager.isPairedOffline(VIN, Antenna.INNER))
    }

    @Test
    fun uncaughtCoroutineExceptionIsOnlyLogged() {
        // No assertion follows: the test passes as long as handleException returns without
        // rethrowing.
        PairingExceptionHandler(CoroutineExceptionHandler.Key, manager)
            .handleException(EmptyCoroutineContext, IllegalStateException("uncaught"))
    }
}
