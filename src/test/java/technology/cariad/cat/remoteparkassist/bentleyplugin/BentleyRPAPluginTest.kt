/*
 * The park-assist plugin as the app builds it: it publishes the VINs paired with an outer antenna
 * and the pairing manager's permission state, and its start-up and shut-down reach the pairing
 * manager, which it does not close because it does not own it. Its coroutines log an uncaught
 * exception rather than rethrow it, and its touch-up-down button draws the bar over the button.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import de.ixmevex.bentleyui.components.BentleyButton
import de.ixmevex.bentleyui.theme.BaseTheme
import java.time.Duration
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import technology.cariad.cat.car2phone.pairing.Pairing
import technology.cariad.cat.car2phone.pairing.PairingManager
import technology.cariad.cat.genx.Antenna
import technology.cariad.cat.genx.QRCode
import technology.cariad.cat.genx.Vehicle
import technology.cariad.cat.genx.crypto.EdDSASigning
import technology.cariad.cat.genx.crypto.RemoteCredentials
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley.BentleyLongPressButton
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley.BentleyRpaLongPressButtonType
import technology.cariad.cat.remoteparkassist.plugin.config.RPAStarterConfiguration
import technology.cariad.cat.remoteparkassist.plugin.internal.util.createCoroutineContext

/**
 * Robolectric with native graphics mode, so drawing produces real pixels for the button test to
 * compare.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BentleyRPAPluginTest {

    /**
     * Stands in for the pairing manager: pairings and the permission state are flows the tests
     * set, the three lifecycle calls only set flags, and every lookup reports no pairing and no
     * vehicle.
     */
    private class TestPairingManager(pairings: Set<Pairing>) : PairingManager {
        override val pairings = MutableStateFlow(pairings)
        override val locationPermissionStateFlow = MutableStateFlow(false)
        var initialized = false
        var terminated = false
        var closed = false

        override suspend fun awaitInitialization() { initialized = true }
        override suspend fun terminate() { terminated = true }
        override fun close() { closed = true }
        override fun isPaired(vin: String, antenna: Antenna) = false
        override fun isPairedOffline(vin: String, antenna: Antenna) = false
        override fun isPairedOnline(vin: String, antenna: Antenna) = false
        override fun vehicleWith(vin: String): Vehicle? = null
        override suspend fun startScanningForVehicles(): PairingManager.Error? = null
        override suspend fun stopScanningForVehicles() {}
        override fun startQRCodePairing(qrCode: QRCode) {}
        override suspend fun cancelQRCodePairing() {}
        override suspend fun removeQRCodePairing(vin: String, antenna: Antenna) {}
        override fun clearStoredData() {}
    }

    /**
     * One antenna information for every pairing in these tests: a public key of 32 bytes of 1, two
     * zeroed 16-byte arrays and the numbers 7 and 9; only the antenna side differs between
     * pairings.
     */
    private val antennaInformation = Pairing.AntennaInformation(
        RemoteCredentials(EdDSASigning.PublicKey(ByteArray(32) { 1 })!!, ByteArray(16), ByteArray(16)), 7u, 9u,
    )

    /**
     * Each plugin gets a fresh Job and a translator that returns the id it is given.
     */
    private fun createPlugin(pairingManager: PairingManager) = BentleyRPAPlugin(
        context = RuntimeEnvironment.getApplication(),
        appName = "MyBentley",
        appVersion = "5.19.0",
        translator = object : Translator { override fun translate(id: String) = id },
        pairingManager = pairingManager,
        supervisorJob = Job(),
    )

    @Test
    fun `publishes the VINs paired with an outer antenna and the permission state`() = runBlocking {
        // Same antenna information, one outer and one inner pairing, so only VIN_OUTER is expected
        // in the published state.
        val pairingManager = TestPairingManager(
            setOf(Pairing.Offline.ofOuter("VIN_OUTER", antennaInformation), Pairing.Offline.ofInner("VIN_INNER", antennaInformation)),
        )
        val plugin = createPlugin(pairingManager)

        // Waits up to 5 seconds for the first non-empty set, as the state may start empty before
        // the pairings are read.
        assertEquals(setOf("VIN_OUTER"), withTimeout(5_000) { plugin.remoteParkAssistState.first { it.isNotEmpty() } })
        assertFalse(plugin.instanceState.value)
        pairingManager.locationPermissionStateFlow.value = true
        // Read right after the update with no wait, so instanceState has to follow the permission
        // flow at once.
        assertTrue(plugin.instanceState.value)

        // A pairing that loses its outer antenna leaves the published set.
        pairingManager.pairings.value = setOf(Pairing.Offline.ofInner("VIN_OUTER", antennaInformation))
        // VIN_OUTER now has only an inner pairing, so the set must become empty.
        withTimeout(5_000) { plugin.remoteParkAssistState.first { it.isEmpty() } }
        plugin.close()
    }

    @Test
    fun `starts and terminates through the pairing manager it does not own`() = runBlocking {
        val pairingManager = TestPairingManager(emptySet())
        val plugin = createPlugin(pairingManager)

        // The initialized flag turning true shows that the plugin's awaitInitialization calls
        // through to the pairing manager.
        plugin.awaitInitialization()
        assertTrue(pairingManager.initialized)
        // A VIN the pairing manager has no vehicle for gives no starter.
        assertNull(plugin.createStarter("UNKNOWN", RPAStarterConfiguration(backgroundSceneConfig = null, isClosingWindowsSupported = false)))

        plugin.terminate()
        plugin.close()
        assertTrue(pairingManager.terminated)
        assertFalse(pairingManager.closed)
    }

    @Test
    fun `the plugin's coroutine handler logs an uncaught exception without rethrowing it`() {
        // The context built for plugin coroutines must carry a CoroutineExceptionHandler, or the
        // !! throws.
        val context = createCoroutineContext("Test", Dispatchers.Unconfined, null)
        // The test passes as long as handleException returns instead of throwing the exception
        // passed in.
        context[CoroutineExceptionHandler]!!.handleException(EmptyCoroutineContext, IllegalStateException("failed"))
    }

    @Test
    fun `a touch-up-down button with touch visuals draws its bar`() {
        // Renders the button in a fresh activity and returns its window's pixels, row by row, as
        // ARGB values.
        fun pixels(displayTouchVisuals: Boolean): IntArray {
            val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            // Dark theme and the Secondary button style are fixed; only displayTouchVisuals
            // changes between the two renders.
            val type = BentleyRpaLongPressButtonType.TouchUpDownButton(displayTouchVisuals, BentleyButton.Secondary)
            activity.setContent { BaseTheme(darkTheme = true) { BentleyLongPressButton(type = type, text = "Go") } }
            // Advances the main looper by 100 ms so composition, layout and the first frames run
            // before drawing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val window = activity.window.decorView
            val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
            // Draws the decor view straight into the bitmap, without waiting for a screen frame.
            window.draw(Canvas(bitmap))
            return IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        }
        // Passes if any pixel differs between the two renders; identical images would mean the
        // touch visuals drew nothing.
        assertFalse(pixels(displayTouchVisuals = true).contentEquals(pixels(displayTouchVisuals = false)))
    }
}
