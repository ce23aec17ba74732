/*
 * Bridges one vehicle antenna's Bluetooth state to the app's advertisement value and to
 * remote-parking events. On construction it builds a BluetoothRepository over the same antenna and
 * scope and starts collecting its flows. Car2PhoneMode values are mapped to an advertisement and
 * to a ready or not-ready-to-park event. Connection state, errors and send window state are
 * collected without using their values. Every job runs in the injected scope, which the class also
 * delegates to, and clear cancels them. As a connection delegate, it closes and forgets the
 * repository's connection when the connection drops.
 */
package uk.co.obtenix.mybentley.rpa

import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.mutableBindableOf
import java.io.IOException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.sync.Mutex
import technology.cariad.cat.genx.Car2PhoneMode
import technology.cariad.cat.genx.GenXError
import technology.cariad.cat.genx.VehicleAntenna
import technology.cariad.cat.genx.VehicleAntennaTransport.Connection
import technology.cariad.cat.genx.protocol.Message
import technology.cariad.cat.genx.vin
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.bluetooth.BLEService
import uk.co.obtenix.mybentley.bluetooth.BluetoothApp
import uk.co.obtenix.mybentley.bluetooth.BluetoothRepository
import uk.co.obtenix.mybentley.common.domain.AppEventQueues
import uk.co.obtenix.mybentley.rpa.data.model.RPAEvent

class RPABluetoothApp(
    val antenna: VehicleAntenna,
    private val bleService: BLEService,
    val coroutineScope: CoroutineScope
) : BluetoothApp<RPABluetoothApp.AdvertisementData>, Connection.Delegate,
    CoroutineScope by coroutineScope {

    /**
     * Starts as Missing until the first Car2PhoneMode value arrives. Its holders get this same
     * bindable, so they see each later update.
     */
    override val advertisements: MutableBindable<BluetoothApp.Advertisement<AdvertisementData>> =
        mutableBindableOf(BluetoothApp.Advertisement.Missing())

    val repository = BluetoothRepository(antenna, coroutineScope)
    /**
     * These two are nullable vars because the setup methods called from init assign them, not an
     * initialiser.
     */
    private var setupGenXConnectionStateJob: Job? = null
    private var car2PhoneModeJob: Job? = null
    private val vehicleErrorJob: Job
    private val vehicleWindowStateJob: Job

    /**
     * Property initialisers and init run in declaration order, so repository above must stay
     * declared before this block; every observer started here reads it.
     */
    init {
        setupGenXConnectionStateObserver()
        setupCar2PhoneModeObserver()
        // Keep the error and send window flows collected; their values are not used here
        vehicleErrorJob =
            repository.errors.onEach {}.launchIn(this)
        vehicleWindowStateJob =
            repository.sendWindowState.onEach {}.launchIn(this)
    }

    val mutex = Mutex()

    /**
     * Only the four collection jobs are cancelled; the shared scope, the repository and any open
     * connection are left as they are. Cancelling a job that has already ended has no effect, so
     * repeated calls are harmless.
     */
    override fun clear() {
        setupGenXConnectionStateJob?.cancel()
        car2PhoneModeJob?.cancel()
        vehicleErrorJob.cancel()
        vehicleWindowStateJob.cancel()
    }

    @Throws(IOException::class)
    override fun onConnectionDropped(connection: Connection, error: GenXError) {
        L.logError { describeConnectionDrop(error) }
        // If close throws, the IOException propagates before the next line runs, and the field
        // keeps the old connection.
        repository.connection?.close()
        repository.connection = null
    }

    // Incoming messages are not handled by this app
    override fun onConnectionReceived(
        connection: Connection,
        message: Message
    ) {
    }

    private fun setupCar2PhoneModeObserver() {
        car2PhoneModeJob =
            repository.car2PhoneMode.onEach { data ->
                L.logVerbose { describeAdvertisement(this, data) }
                // Examples: sleep gives Present(PullOut), functionActive gives Present(Parking),
                // batteryProtectionCan gives the PlayProtection advertisement, pairingActive gives
                // PairingActive, and any mode not listed gives Missing.
                advertisements.value = when (data) {
                    Car2PhoneMode.batteryProtectionCan ->
                        BluetoothApp.Advertisement.PlayProtection()
                    Car2PhoneMode.batteryProtectionAntenna,
                    Car2PhoneMode.sleep, Car2PhoneMode.mainControllerAwakeBusOff,
                    Car2PhoneMode.mainControllerAwakeBusOn,
                    -> BluetoothApp.Advertisement.Present(AdvertisementData.PullOut)
                    Car2PhoneMode.functionActive ->
                        BluetoothApp.Advertisement.Present(AdvertisementData.Parking)
                    Car2PhoneMode.pairingActive ->
                        BluetoothApp.Advertisement.PairingActive()
                    else -> BluetoothApp.Advertisement.Missing()
                }
                // Every emission posts exactly one event. Only functionActive posts
                // VehicleReadyToPark. Every other mode, pairingActive included, posts
                // VehicleNoLongerReadyToPark, so a run of non-active modes posts that event each
                // time.
                if (data == Car2PhoneMode.functionActive) {
                    L.logError { describeFunctionActive() }
                    AppEventQueues.performEvent(
                        RPAEvent.VehicleReadyToPark(
                            antenna.vin
                        )
                    )
                } else {
                    AppEventQueues.performEvent(
                        RPAEvent.VehicleNoLongerReadyToPark(
                            antenna.vin
                        )
                    )
                }
            }.launchIn(this)
    }

    // Keeps the connection state flow collected; its values are not used here
    private fun setupGenXConnectionStateObserver() {
        setupGenXConnectionStateJob =
            repository.transportState.onEach {}.launchIn(this)
    }

    companion object {
        /**
         * Public, unlike the other helpers, and builds the error log text in onConnectionDropped.
         */
        fun describeConnectionDrop(connectionError: GenXError): String {
            return "onConnectionDropped(): with error: $connectionError"
        }

        private fun describeAdvertisement(rpaBluetoothApp: RPABluetoothApp, car2PhoneModeData: Car2PhoneMode?): String {
            return "car2PhoneModeObserver: Received advertisement data for vehicle with vin='" +
                "${rpaBluetoothApp.antenna.vin}'. Received Data: $car2PhoneModeData, rpaBluetoothApp='$rpaBluetoothApp"
        }

        private fun describeFunctionActive(): String {
            return "car2PhoneModeObserver: Car2PhoneMode.functionActive, perform RemoteParkingIntent.VehicleReadyToPark event"
        }
    }

    /**
     * Because the class is sealed and its subtypes are objects, the when in toString is exhaustive
     * without an else branch.
     */
    sealed class AdvertisementData {

        object PullOut : AdvertisementData()
        object Parking : AdvertisementData()
        object PlayProtection : AdvertisementData()

        override fun toString(): String =
            when (this) {
                Parking ->
                    "Parking"
                PullOut ->
                    "PullOut"
                PlayProtection ->
                    "PlayProtection"
            }
    }
}
