/*
 * Turns integer codes from the Bluetooth adapter state and from BLE scan failures into readable
 * labels for logs. Each when falls back to Unknown(code), so an unmapped value still shows its
 * number, for example 99 becomes Unknown(99).
 */
/*
 * Finds BLE devices that advertise either of two antenna service UUIDs and turns them into
 * BluetoothClient objects for a native GenX client manager, keyed by device address. Scan results
 * flow from the Android scan callback through a delegate check on the GenX dispatcher into the
 * clients map, and later advertisements are forwarded to the stored client. A broadcast receiver
 * follows the adapter state: it stops scanning when Bluetooth goes down and restarts it when
 * Bluetooth comes back if a scan was requested. Starting and stopping share one single-permit
 * semaphore whose permit is often released only later, inside a main-thread coroutine. A 30-second
 * watchdog restarts the scan once when no callback arrives.
 */
package technology.cariad.cat.genx.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import technology.cariad.cat.genx.Antenna
import technology.cariad.cat.genx.ClientManager
import technology.cariad.cat.genx.ClientManagerDelegate
import technology.cariad.cat.genx.CoreGenXStatus
import technology.cariad.cat.genx.GenXDispatcher
import technology.cariad.cat.genx.GenXError
import technology.cariad.cat.genx.Logging
import technology.cariad.cat.genx.TransportType
import technology.cariad.cat.genx.nativeCreate
import technology.cariad.cat.genx.nativeDestroy
import technology.cariad.cat.genx.typedframe.TypedFrame
import technology.cariad.cat.genx.typedframe.TypedFrameType
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn

/**
 * Converts the current Bluetooth state to a human-readable string.
 *
 * @return The readable Bluetooth state as [String].
 */
fun Int.readableBluetoothState() = when (this) {
    BluetoothAdapter.STATE_OFF -> "OFF"
    BluetoothAdapter.STATE_ON -> "ON"
    BluetoothAdapter.STATE_TURNING_OFF -> "TURNING_OFF"
    BluetoothAdapter.STATE_TURNING_ON -> "TURNING_ON"
    // The BLE-only states are matched by literal codes, which the labels name, instead of by named
    // constants.
    15 -> "BLE_ON"
    16 -> "BLE_TURNING_OFF"
    14 -> "BLE_TURNING_ON"
    else -> "Unknown($this)"
}

/**
 * Converts the current Bluetooth scan error cause to a human-readable string.
 *
 * @return The readable Bluetooth scan error cause as [String].
 */
fun Int.readableScanError() = when (this) {
    ScanCallback.SCAN_FAILED_ALREADY_STARTED -> "ALREADY_STARTED"
    ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED -> "APPLICATION_REGISTRATION_FAILED"
    ScanCallback.SCAN_FAILED_INTERNAL_ERROR -> "INTERNAL_ERROR"
    ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED -> "FEATURE_UNSUPPORTED"
    ScanCallback.SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES -> "SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES"
    ScanCallback.SCAN_FAILED_SCANNING_TOO_FREQUENTLY -> "SCAN_FAILED_SCANNING_TOO_FREQUENTLY"
    else -> "Unknown($this)"
}

/**
 * Creates its native counterpart and registers for adapter state broadcasts as soon as it is
 * constructed, so close() must be called to undo both. The retry count and delay are not used
 * here; they are passed unchanged to every BluetoothClient it creates.
 */
internal class BluetoothClientManager(
    val context: Context,
    val bluetoothScanMode: Bluetooth.ScanMode,
    override val genXDispatcher: GenXDispatcher,
    val bluetoothConnectRetryCount: Int,
    val bluetoothConnectRetryDelay: Int,
) : ClientManager {

    /**
     * Receives discovery, state and error callbacks; almost every call to it goes through
     * genXDispatcher. It is set to null by close(), and callbacks scheduled after that find no
     * delegate.
     */
    override var delegate: ClientManagerDelegate? = null

    // Reference to the native client manager, 0 when there is none.
    override var reference: Long = 0

    /**
     * Passed to nativeCreate as its cgx value and sent with every state and error report to the
     * delegate.
     */
    override val transportType = TransportType.BLE

    /**
     * Runs the calls to the Android scanner and the watchdog timer; all start and stop requests go
     * through it, so they finish after the calling method has returned.
     */
    private val mainScope = MainScope()

    /**
     * The watchdog from startTimerToRestartScanIfNotResponsive; null when none is pending. Any
     * scan callback, stopScan or close cancels it.
     */
    private var noResponseCancellationJob: Job? = null

    /**
     * True from the first line of startScanningForClients until stopScanningForClients or close.
     * Scan results that arrive while it is false are dropped, and a Bluetooth "ON" broadcast
     * restarts scanning only while it is true.
     */
    private var scanningWasRequested = false

    /**
     * Starts from the adapter state at construction time and is then set only by the state
     * receiver (true on STATE_ON, false on STATE_TURNING_OFF).
     */
    internal val isBleEnabled = MutableStateFlow(Bluetooth.isBleEnabled(context))
    /**
     * Accepted clients keyed by BluetoothDevice.address. An entry is added only after the delegate
     * accepts the client, and every path that removes an entry also closes that client.
     */
    internal val clients = ConcurrentHashMap<String, BluetoothClient>()
    /**
     * Single permit that keeps start and stop requests one at a time. Whoever acquires it hands it
     * to the next release, which is either an early return or the end of the coroutine launched by
     * startScan or stopScan.
     */
    private val scanningSemaphore = Semaphore(1)
    /**
     * Tracks whether the platform scan is believed to be running. It is set on the first result or
     * on SCAN_FAILED_ALREADY_STARTED, and cleared when a stop finishes or a scan fails.
     */
    internal val scanning = AtomicBoolean(false)
    /**
     * Single permit that keeps onScanResult bodies from running at the same time, so the
     * containsKey check and the map update for one device are not interleaved.
     */
    private val scanResultSemaphore = Semaphore(1)

    private val scanCallback = object : ScanCallback() {
        // Any failure also ends the watchdog wait, because the scanner has already answered.
        override fun onScanFailed(errorCode: Int) {
            cancelNoResponseCancellationJob()
            when (errorCode) {
                // The platform reports that an identical scan is already active, so the scan is in
                // fact running; the flag is set instead of reporting an error.
                ScanCallback.SCAN_FAILED_ALREADY_STARTED -> {
                    LCCLog.log(
                        LogMessage(
                            "GenX",
                            LogLevel.Debug,
                            { "onScanFailed(): Scanning already started with the same settings." },
                            null,
                            this.correctedClassFromThisDoNotUse(),
                            Thread.currentThread().name,
                        ),
                    )
                    scanning.set(true)
                }

                else -> {
                    logWarn("GenX", null) {
                        "onScanFailed(): errorCode = " +
                            "${errorCode.readableScanError()} ($errorCode)"
                    }
                    // A real failure means no scan is running; clearing the flag lets the next
                    // startScanningForClients(false) try again instead of returning early as
                    // "already scanning".
                    scanning.set(false)

                    // reportCoreGenXScanError checks the delegate again itself; this check is here
                    // only so that the missing-delegate case can be logged.
                    delegate?.let {
                        reportCoreGenXScanError(
                            CoreGenXStatus.clientScanFailed,
                            "errorCode = " + "${errorCode.readableScanError()} " +
                                "($errorCode).",
                        )
                    } ?: logWarn("GenX", null) {
                        "onScanFailed(): Failed to delegate the scan failure " +
                            "(errorCode = ${errorCode.readableScanError()} ($errorCode)) " +
                            "due to missing delegate."
                    }
                }
            }
        }

        @OptIn(ExperimentalStdlibApi::class)
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            // A scan response arrived, so the timer restarting an unresponsive scan is not needed anymore.
            cancelNoResponseCancellationJob()

            // Instant when this callback got called, taken first to get the time of the reception
            val instant = Instant.now()
            scanResultSemaphore.acquire()

            // Checks the live adapter state rather than isBleEnabled, so a result that is still
            // delivered while the adapter is shutting down is dropped.
            if (!isEnabled()) {
                logWarn("GenX", null) {
                    "onScanResult(): Received Scan result came in before BT got " +
                        "turned 'OFF' -> Ignore Scan result"
                }
                scanResultSemaphore.release()
                return
            }

            if (!scanningWasRequested) {
                logWarn("GenX", null) {
                    "onScanResult(): Received Scan result but scanning was not requested"
                }
                scanResultSemaphore.release()
                return
            }

            // getAndSet logs the start only once: the first result flips false to true, and later
            // results find true already.
            if (!scanning.getAndSet(true)) {
                LCCLog.log(
                    LogMessage(
                        "GenX",
                        LogLevel.Debug,
                        { "onScanResult(): Scanning started." },
                        null,
                        this.correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name,
                    ),
                )
            }

            logScanning { "onScanResult(): callbackType = $callbackType, result = $result" }

            // A result with no scan record, or whose service data holds neither antenna key, does
            // nothing but release the permit.
            result?.scanRecord?.let { scanRecord ->
                val advertisementData =
                    scanRecord.serviceData[Bluetooth.innerAntennaServiceDataUUID]
                        ?: scanRecord.serviceData[Bluetooth.outerAntennaServiceDataUUID]

                // A missing or zero-length payload is ignored, so a device without antenna data
                // never becomes a client.
                if (advertisementData != null && advertisementData.isNotEmpty()) {
                    val antenna: Antenna
                    val uuid: UUID

                    // The inner entry is looked up first, so when a device advertises both
                    // antennas the inner payload is used and the client is tagged INNER with the
                    // inner service UUID; otherwise it is OUTER.
                    if (advertisementData == scanRecord.serviceData[Bluetooth.innerAntennaServiceDataUUID]) {
                        antenna = Antenna.INNER
                        uuid = Bluetooth.innerAntennaServiceUUID.uuid
                    } else {
                        antenna = Antenna.OUTER
                        uuid = Bluetooth.outerAntennaServiceUUID.uuid
                    }

                    val device = result.device
                    logScanning {
                        "onScanResult(): Advertisement Data: " +
                            "${advertisementData.toHexString()}, RSSI: " +
                            "${result.rssi}, Device ID: ${device.info}, Antenna: " +
                            "$antenna, Timestamp: $instant"
                    }

                    // A new device address gets a fresh BluetoothClient. A known address only has
                    // its advertisement forwarded to the stored client.
                    if (!clients.containsKey(device.address)) {
                        logScanning { "onScanResult(): Discovered potential new client - device = ${device.info}" }
                        val client = BluetoothClient(
                            context, this@BluetoothClientManager, genXDispatcher, antenna, uuid,
                            device,
                            bluetoothConnectRetryCount, bluetoothConnectRetryDelay,
                        )

                        // The delegate decides on the dispatcher whether the client is kept.
                        // Only an accepted client is added to the collection.
                        genXDispatcher.dispatch {
                            if (clients.containsKey(device.address)) {
                                client.close()
                                return@dispatch
                            }
                            // The delegate is read when the dispatched block runs, not when the
                            // result arrives, so a delegate cleared in between leads to the client
                            // being closed.
                            delegate?.let {
                                if (it.clientManagerDidDiscoverClient(
                                        client,
                                        advertisementData,
                                    )
                                ) {
                                    LCCLog.log(
                                        LogMessage(
                                            "GenX",
                                            LogLevel.Info,
                                            { "onScanResult(): Discovered new bluetooth client - device = ${device.info}" },
                                            null,
                                            this.correctedClassFromThisDoNotUse(),
                                            Thread.currentThread().name,
                                        ),
                                    )
                                    // The map entry is written from the dispatched block, after
                                    // the delegate has accepted the client.
                                    clients[device.address] = client
                                    // Client added, all good.
                                    return@dispatch
                                }
                                // A rejected client leaves the let block and falls through to
                                // close(), just as when there is no delegate at all.
                                return@let
                            }

                            // The client was not accepted (or there is no delegate),
                            // so it has to be closed.
                            client.close()
                        }
                    } else {
                        // The advertisement is wrapped as a TypedFrame of type Advertisement
                        // together with the reception instant; a false return means the client
                        // could not take it.
                        clients[device.address]?.let { client ->
                            if (client.updateAdvertisement(
                                    TypedFrame(
                                        TypedFrameType.Advertisement,
                                        advertisementData,
                                    ),
                                    instant,
                                )
                            ) {
                                logScanning { "onScanResult(): Discovered existing client and forwarded advertisement - device = ${device.info}" }
                            } else {
                                logWarn("GenX", null) {
                                    "onScanResult(): remove BluetoothClient " +
                                        "after failed attempt to forward advertisement " +
                                        "- device = ${device.info}"
                                }
                                // Removing a client also closes it, so the next advertisement from
                                // this address goes through discovery again.
                                removeClient(device.address)
                            }
                        }
                    }
                }
            }
            scanResultSemaphore.release()
        }
    }

    // Setup observers
    private var bluetoothStateReceiver: BroadcastReceiver? = object : BroadcastReceiver() {
        // Handles ACTION_STATE_CHANGED broadcasts; a null intent does nothing.
        override fun onReceive(context: Context, intent: Intent?) {
            intent?.let {
                // Both extras default to STATE_OFF, so a broadcast without them counts as "off"
                // and ends in the ignored branch.
                val bluetoothState = it.getIntExtra(
                    BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.STATE_OFF,
                )

                val previousBluetoothState = it.getIntExtra(
                    BluetoothAdapter.EXTRA_PREVIOUS_STATE,
                    BluetoothAdapter.STATE_OFF,
                )

                LCCLog.log(
                    LogMessage(
                        "GenX",
                        LogLevel.Debug,
                        {
                            "onReceive(): Bluetooth state switched from " +
                                "${previousBluetoothState.readableBluetoothState()} " +
                                "to ${bluetoothState.readableBluetoothState()}"
                        },
                        null,
                        this.correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name,
                    ),
                )

                // The delegate is told about the new state on every transition, before the
                // transition itself is handled; isEnabled() is read again when the dispatched
                // block runs.
                propagateClientManagerState()

                when (bluetoothState) {
                    BluetoothAdapter.STATE_ON -> {
                        onBluetoothTurnedOn()
                    }
                    // Shutdown is handled when the adapter starts turning off, not when it reaches
                    // STATE_OFF, so the stop request is made while the scanner can still be
                    // reached.
                    BluetoothAdapter.STATE_TURNING_OFF -> {
                        onBluetoothTurnedOff()
                    }

                    // Listed explicitly so that every adapter state reported in EXTRA_STATE has a
                    // branch.
                    BluetoothAdapter.STATE_OFF,
                    BluetoothAdapter.STATE_TURNING_ON,
                    -> {
                        // Ignore those transitions.
                    }
                }
            }
        }

        private fun onBluetoothTurnedOn() {
            LCCLog.log(
                LogMessage(
                    "GenX",
                    LogLevel.Info,
                    { "onBluetoothTurnedOn(): Bluetooth state turned 'ON'." },
                    null,
                    this.correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                ),
            )
            isBleEnabled.value = true

            // Only a scan that was requested and not stopped is resumed; the user's last start or
            // stop request wins over the adapter state.
            if (scanningWasRequested) {
                LCCLog.log(
                    LogMessage(
                        "GenX",
                        LogLevel.Info,
                        {
                            "onBluetoothTurnedOn(): Bluetooth state turned 'ON' while already " +
                                "scanning. -> Start scanning again"
                        },
                        null,
                        this.correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name,
                    ),
                )
                // forceStart = true skips the "already scanning" shortcut, because the scanning
                // flag may not match the platform after Bluetooth was cycled. A returned error is
                // only logged, since no caller is waiting for it.
                startScanningForClients(true)?.let {
                    logWarn("GenX", it) { "onBluetoothTurnedOn(): Failed to restart scanning after state turned 'ON'" }
                }
            }
        }

        private fun onBluetoothTurnedOff() {
            LCCLog.log(
                LogMessage(
                    "GenX",
                    LogLevel.Info,
                    { "onBluetoothTurnedOff(): Bluetooth state turned 'OFF'." },
                    null,
                    this.correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                ),
            )

            isBleEnabled.value = false

            if (scanning.get()) {
                LCCLog.log(
                    LogMessage(
                        "GenX",
                        LogLevel.Verbose,
                        { "onBluetoothTurnedOff(): Stop scanning" },
                        null,
                        this.correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name,
                    ),
                )
                // Takes the start/stop permit that the coroutine launched by stopScan releases
                // when the stop has finished. The wait happens on a background thread until any
                // earlier start or stop has released it.
                mainScope.launch(Dispatchers.IO) {
                    scanningSemaphore.acquireUninterruptibly()
                    stopScan()
                }
            }

            // Clients cannot stay reachable with the adapter down, so each client's delegate is
            // asked whether that client should be dropped.
            removeAllClientsThatShouldBeRemoved()
        }
    }

    init {
        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Verbose,
                { "init(): Create BluetoothClientManager" },
                null,
                this.correctedClassFromThisDoNotUse(),
                Thread.currentThread().name,
            ),
        )
        // The returned handle is kept in reference; close() later frees it through nativeDestroy
        // on the dispatcher and sets it back to 0.
        reference = nativeCreate(transportType.cgxValue)

        context.observeSystemBLEState()
    }

    /**
     * If registration throws, the receiver is dropped and the manager keeps working without state
     * updates; close() then has nothing to unregister.
     */
    private fun Context.observeSystemBLEState() {
        runCatching {
            registerReceiver(
                bluetoothStateReceiver,
                IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
            )
        }.onFailure {
            LCCLog.log(
                LogMessage(
                    "GenX",
                    LogLevel.Error,
                    { "observeSystemBLEState(): Cannot register Bluetooth state change receiver" },
                    it,
                    this@BluetoothClientManager.correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                ),
            )
            bluetoothStateReceiver = null
        }
    }

    internal fun removeAllClientsThatShouldBeRemoved() {
        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Verbose,
                { "removeAllClientsThatShouldBeRemoved()" },
                null,
                this.correctedClassFromThisDoNotUse(),
                Thread.currentThread().name,
            ),
        )

        // Each client is checked in its own dispatched block. Removal goes through
        // deviceShouldBeRemovedAfterAdvertisementStopped, which changes the map later, on the
        // dispatcher, not while this loop runs.
        clients.forEach {
            val bluetoothClient = it.value
            genXDispatcher.dispatch {
                // A client without a delegate is always removed; with a delegate, the result of
                // shouldClientBeRemovedAfterAdvertisementStopped decides.
                bluetoothClient.delegate?.let { delegate ->
                    if (delegate.shouldClientBeRemovedAfterAdvertisementStopped()) {
                        deviceShouldBeRemovedAfterAdvertisementStopped(bluetoothClient)
                    }
                } ?: run {
                    // we treat the missing delegate as a
                    // shouldClientBeRemovedAfterAdvertisementStopped()
                    // return true
                    deviceShouldBeRemovedAfterAdvertisementStopped(bluetoothClient)
                }
            }
        }
    }

    /**
     * Safe to call at any time and more than once: it cancels a pending job if one exists and
     * always leaves the field null.
     */
    internal fun cancelNoResponseCancellationJob() {
        if (noResponseCancellationJob != null) {
            LCCLog.log(
                LogMessage(
                    "GenX",
                    LogLevel.Verbose,
                    { "cancelNoResponseCancellationJob(): cancelling the noResponseCancellationJob" },
                    null,
                    this.correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                ),
            )
            noResponseCancellationJob?.cancel()
        }
        noResponseCancellationJob = null
    }

    /**
     * Stops scanning, closes and forgets every client, unregisters the receiver, closes the
     * delegate and frees the native handle last, after everything else has been torn down.
     */
    override fun close() {
        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Verbose,
                { "close()" },
                null,
                this.correctedClassFromThisDoNotUse(),
                Thread.currentThread().name,
            ),
        )
        stopScan()
        // Cleared right away so that results and "ON" broadcasts arriving while the stop coroutine
        // is still pending are ignored.
        scanningWasRequested = false
        scanning.set(false)
        scanningSemaphore.release()
        scanResultSemaphore.release()

        // Clients are closed before the map is cleared so that none is left open without a
        // reference to it.
        clients.values.forEach {
            it.close()
        }

        clients.clear()

        bluetoothStateReceiver?.let {
            try {
                // IllegalStateException (for example when the receiver was never registered) is
                // logged and ignored so the rest of close() still runs.
                context.unregisterReceiver(it)
            } catch (e: IllegalStateException) {
                LCCLog.log(
                    LogMessage(
                        "GenX",
                        LogLevel.Error,
                        { "close(): Cannot unregister Bluetooth state change receiver" },
                        e,
                        this.correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name,
                    ),
                )
            }
        }
        bluetoothStateReceiver = null
        delegate?.close()
        delegate = null
        cancelNoResponseCancellationJob()

        // The handle is freed on the dispatcher, where the other delegate work runs, and reset
        // there only afterwards; a reference of 0 means there is nothing to free.
        if (reference != 0L) {
            genXDispatcher.dispatch {
                nativeDestroy()
                this.reference = 0
            }
        }
    }

    /**
     * Removes the client (closing it if it was still in the map) and then tells the delegate,
     * through the dispatcher, that it is unreachable. The delegate is notified even when the
     * address was no longer in the map.
     */
    internal fun deviceDisconnected(bluetoothClient: BluetoothClient) {
        val btDevice = bluetoothClient.bluetoothDevice
        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Info,
                { "deviceDisconnected(): device = ${btDevice.info}" },
                null,
                this.correctedClassFromThisDoNotUse(),
                Thread.currentThread().name,
            ),
        )
        clients.remove(btDevice.address)?.close()

        genXDispatcher.dispatch {
            delegate?.clientDidBecameUnreachable(bluetoothClient)
        }
    }

    /**
     * Same removal and notification as deviceDisconnected; the separate entry point lets the logs
     * show why the client was dropped.
     */
    internal fun deviceShouldBeRemovedAfterAdvertisementStopped(bluetoothClient: BluetoothClient) {
        val btDevice = bluetoothClient.bluetoothDevice
        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Info,
                { "deviceShouldBeRemovedAfterAdvertisementStopped(): device = ${btDevice.info}" },
                null,
                this.correctedClassFromThisDoNotUse(),
                Thread.currentThread().name,
            ),
        )
        clients.remove(btDevice.address)?.close()

        genXDispatcher.dispatch {
            delegate?.clientDidBecameUnreachable(bluetoothClient)
        }
    }

    /**
     * The message is built lazily, so when scan-response logging is off, the hex dump and device
     * info in the lambdas are never computed.
     */
    internal fun logScanning(message: () -> String) {
        if (Logging.isScanResponseLoggingEnabled) {
            LCCLog.log(
                LogMessage(
                    "GenX",
                    LogLevel.Verbose,
                    message,
                    null,
                    this.correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                ),
            )
        }
    }

    internal fun propagateClientManagerState() {
        // The delegate is captured now, so a state update that is already scheduled is still
        // delivered even if close() clears the field afterwards; with no delegate nothing is sent.
        val theDelegate = delegate
        if (theDelegate != null) {
            genXDispatcher.dispatch {
                theDelegate.clientManagerDidUpdatedState(this.isEnabled(), this.transportType)
            }
        }
    }

    /**
     * Wraps the status and message into GenXError.CoreGenX and hands it to the delegate captured
     * at call time, on the dispatcher, together with the BLE transport type.
     */
    internal fun reportCoreGenXScanError(status: CoreGenXStatus, message: String) {
        val theDelegate = delegate
        if (theDelegate != null) {
            genXDispatcher.dispatch {
                theDelegate.clientManagerDidEncounteredError(
                    GenXError.CoreGenX(
                        status,
                        message,
                    ),
                    this.transportType,
                )
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun startScan(scanFilters: List<ScanFilter>, settings: ScanSettings) {
        mainScope.launch(Dispatchers.Main.immediate) {
            try {
                // The permission is checked again inside the coroutine because it may have been
                // revoked since startScanningForClients checked it; throwing sends this case down
                // the same error path.
                if (!Bluetooth.isBluetoothScanPermissionRequiredAndGranted(context)) {
                    throw IllegalStateException("'Bluetooth.isBluetoothScanPermissionRequiredAndGranted(context)' returned false. -> Missing check?")
                }
                // If no adapter or scanner is available, the call does nothing, but the watchdog
                // is still started and will try the same call again after 30 seconds.
                context.bluetoothAdapter?.bluetoothLeScanner?.startScan(
                    scanFilters,
                    settings,
                    scanCallback,
                )

                // Started only after the start call returned without throwing; the first scan
                // callback or failure cancels it.
                startTimerToRestartScanIfNotResponsive(scanFilters, settings)
                LCCLog.log(
                    LogMessage(
                        "GenX",
                        LogLevel.Debug,
                        { "startScan(): triggering coroutine job to observe the ScanCallback response" },
                        null,
                        this@BluetoothClientManager.correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name,
                    ),
                )
            } catch (exception: IllegalStateException) {
                this@BluetoothClientManager.logWarn("GenX", exception) { "startScanningForClients(): BLE has been disabled while scheduling 'startScan'. -> Propagate state change and notify error." }

                // An IllegalStateException here is treated as Bluetooth having gone away, so the
                // delegate gets a state update and a clientScanFailed error, and scanning is
                // marked as off.
                propagateClientManagerState()
                scanning.set(false)

                delegate?.let {
                    reportCoreGenXScanError(
                        CoreGenXStatus.clientScanFailed,
                        "BLE disabled while scheduling 'startScan'",
                    )
                } ?: this@BluetoothClientManager.logWarn("GenX", null) {
                    "startScanningForClients(): " +
                        "Failed to delegate the scan failure " +
                        "(message = 'BLE disabled while scheduling 'startScan'') " +
                        "due to missing delegate."
                }
            }
            scanningSemaphore.release()
        }
    }

    // In case of the scan being stopped, or no response for the scan,
    // We need to restart the scan to ensure we are getting back the ScanCallback
    @SuppressLint("MissingPermission")
    private fun startTimerToRestartScanIfNotResponsive(
        scanFilters: List<ScanFilter>,
        settings: ScanSettings,
    ) {
        // The job replaces any earlier reference after cancelling it; callers reach this point
        // through startScan, whose callers hold the start/stop permit.
        noResponseCancellationJob?.cancel()
        noResponseCancellationJob = mainScope.launch {
            LCCLog.log(
                LogMessage(
                    "GenX",
                    LogLevel.Verbose,
                    { "startTimerToRestartScanIfNotResponsive(): Job started to listen to BLE ScanCallback response" },
                    null,
                    this@BluetoothClientManager.correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                ),
            )
            // Restart the scan if no scan response cancelled this job within 30 seconds
            delay(30.seconds)
            LCCLog.log(
                LogMessage(
                    "GenX",
                    LogLevel.Verbose,
                    { "startTimerToRestartScanIfNotResponsive(): no response to the BLE ScanCallback response after 30s" },
                    null,
                    this@BluetoothClientManager.correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                ),
            )

            // This stop and restart go straight to the scanner; they neither take the start/stop
            // permit nor change the scanning flag.
            context.bluetoothAdapter?.bluetoothLeScanner?.stopScan(scanCallback)
            LCCLog.log(
                LogMessage(
                    "GenX",
                    LogLevel.Verbose,
                    { "startTimerToRestartScanIfNotResponsive(): stopping the scan after 30 seconds of no response for the BLE ScanCallback" },
                    null,
                    this@BluetoothClientManager.correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                ),
            )

            context.bluetoothAdapter?.bluetoothLeScanner?.startScan(
                scanFilters,
                settings,
                scanCallback,
            )
            LCCLog.log(
                LogMessage(
                    "GenX",
                    LogLevel.Verbose,
                    { "startTimerToRestartScanIfNotResponsive(): re-starting the scan after 30 seconds of no response for the BLE ScanCallback" },
                    null,
                    this@BluetoothClientManager.correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                ),
            )
        }
    }

    /**
     * The public entry point never forces the start: when a scan is already believed to be
     * running, it returns null without starting another one.
     */
    override fun startScanningForClients(): GenXError? {
        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Debug,
                { "startScanningForClients()" },
                null,
                this.correctedClassFromThisDoNotUse(),
                Thread.currentThread().name,
            ),
        )
        return startScanningForClients(false)
    }

    @Suppress("LongMethod")
    internal fun startScanningForClients(forceStart: Boolean): GenXError? {
        // The permit is kept past a successful return; the coroutine launched by startScan
        // releases it. Every early return releases it here.
        scanningSemaphore.acquireUninterruptibly()
        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Verbose,
                { "startScanningForClients(): forceStart = $forceStart" },
                null,
                this.correctedClassFromThisDoNotUse(),
                Thread.currentThread().name,
            ),
        )
        // Set before any check, so even a call that fails because Bluetooth is off still counts as
        // a request, and a later STATE_ON broadcast starts the scan.
        scanningWasRequested = true
        val isBleEnabled = Bluetooth.isBleEnabled(context)

        // The delegate hears the current state on every start request, whatever the outcome.
        propagateClientManagerState()

        // Returning null here reports success: example, a second call while the first scan runs
        // just returns null with scanning still true.
        if (!forceStart && scanning.get()) {
            LCCLog.log(
                LogMessage(
                    "GenX",
                    LogLevel.Debug,
                    { "startScanningForClients(): Already scanning. -> Ignore" },
                    null,
                    this.correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                ),
            )
            scanningSemaphore.release()
            return null
        }

        // Checks run in a fixed order (adapter enabled, fine location, BLUETOOTH_SCAN,
        // BLUETOOTH_CONNECT), and only the first one that fails is reported.
        if (!isBleEnabled) {
            logWarn("GenX", null) { "startScanningForClients(): BLE not enabled. -> Error" }
            scanningSemaphore.release()
            return GenXError.Bluetooth(BluetoothError.Disabled)
        }

        if (!Bluetooth.isFineLocationPermissionRequiredAndGranted(context)) {
            logWarn("GenX", null) {
                "startScanningForClients(): " +
                    "'android.permission.ACCESS_FINE_LOCATION' required but missing. -> " +
                    "Error"
            }
            scanningSemaphore.release()
            return GenXError.Bluetooth(BluetoothError.LocationPermissionRequiredButMissing)
        }

        if (!Bluetooth.isBluetoothScanPermissionRequiredAndGranted(context)) {
            logWarn("GenX", null) {
                "startScanningForClients(): " +
                    "'android.permission.BLUETOOTH_SCAN' required but missing. -> " +
                    "Error"
            }
            scanningSemaphore.release()
            return GenXError.Bluetooth(BluetoothError.BluetoothScanPermissionRequiredButMissing)
        }

        if (!Bluetooth.isBluetoothConnectPermissionRequiredAndGranted(context)) {
            logWarn("GenX", null) {
                "startScanningForClients(): " +
                    "'android.permission.BLUETOOTH_CONNECT' required but missing. -> " +
                    "Error"
            }
            scanningSemaphore.release()
            return GenXError.Bluetooth(BluetoothError.BluetoothConnectPermissionRequiredButMissing)
        }

        // Android treats a list of filters as alternatives, so a device matches if it advertises
        // either the outer or the inner antenna service UUID.
        val scanFilters = arrayOf(
            ScanFilter.Builder().setServiceUuid(Bluetooth.outerAntennaServiceUUID).build(),
            ScanFilter.Builder().setServiceUuid(Bluetooth.innerAntennaServiceUUID).build(),
        )

        val settings = ScanSettings.Builder()
            .setScanMode(bluetoothScanMode.value)
            .build()

        // Returns null as soon as the coroutine is launched; a failure inside it comes back to the
        // delegate as an error, not to this caller.
        startScan(scanFilters.toList(), settings)
        return null
    }

    @SuppressLint("MissingPermission")
    internal fun stopScan() {
        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Verbose,
                { "stopScan()" },
                null,
                this.correctedClassFromThisDoNotUse(),
                Thread.currentThread().name,
            ),
        )
        // The watchdog is cancelled right away, not in the coroutine, so it cannot restart a scan
        // that is being stopped.
        cancelNoResponseCancellationJob()
        mainScope.launch(Dispatchers.Main.immediate) {
            try {
                // A revoked permission throws, so it ends up in the same catch branch as a stop
                // call that fails because Bluetooth was disabled.
                if (!Bluetooth.isBluetoothScanPermissionRequiredAndGranted(context)) {
                    throw IllegalStateException(
                        "'Bluetooth.isBluetoothScanPermissionRequiredAndGranted(context)' returned false. -> Missing check?",
                    )
                }

                context.bluetoothAdapter?.bluetoothLeScanner?.stopScan(scanCallback)
                LCCLog.log(
                    LogMessage(
                        "GenX",
                        LogLevel.Debug,
                        { "stopScan(): Scanning stopped." },
                        null,
                        this@BluetoothClientManager.correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name,
                    ),
                )
            } catch (exception: IllegalStateException) {
                this@BluetoothClientManager.logWarn(
                    "GenX",
                    exception,
                ) { "stopScan(): BLE has been disabled while scheduling 'stopScan'. -> Propagate state change and notify error." }
                // The stop problem is reported as clientDisabled, unlike the start problem, which
                // uses clientScanFailed.
                propagateClientManagerState()

                delegate?.let {
                    reportCoreGenXScanError(
                        CoreGenXStatus.clientDisabled,
                        "BLE disabled while scheduling 'stopScan'",
                    )
                }
                    ?: this@BluetoothClientManager.logWarn("GenX", null) {
                        "stopScan(): Failed to delegate the scan failure " +
                            "(message = 'BLE disabled while scheduling 'stopScan'') " +
                            "due to missing delegate."
                    }
            }
            // Runs after the try/catch, so the flag is cleared and the permit released whether or
            // not the stop succeeded.
            scanning.set(false)
            scanningSemaphore.release()
        }
    }

    /**
     * Clears the request and checks clients for removal before any of the checks, so even a call
     * that returns an error stops future results from being used and stops STATE_ON from
     * restarting the scan.
     */
    override fun stopScanningForClients(): GenXError? {
        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Debug,
                { "stopScanningForClients()" },
                null,
                this.correctedClassFromThisDoNotUse(),
                Thread.currentThread().name,
            ),
        )
        // The permit is handed to stopScan's coroutine on success and released here on each early
        // return.
        scanningSemaphore.acquireUninterruptibly()
        scanningWasRequested = false
        removeAllClientsThatShouldBeRemoved()

        // With BLE off there is no scanner to stop; scanning is just marked as off and the
        // delegate is told the current state.
        if (!Bluetooth.isBleEnabled(context)) {
            logWarn("GenX", null) { "stopScanningForClients(): BLE not enabled. -> Error" }
            propagateClientManagerState()
            scanning.set(false)
            scanningSemaphore.release()
            return GenXError.Bluetooth(BluetoothError.Disabled)
        }

        if (!Bluetooth.isBluetoothScanPermissionRequiredAndGranted(context)) {
            logWarn("GenX", null) {
                "stopScanningForClients(): " +
                    "'android.permission.BLUETOOTH_SCAN' required but missing. -> " +
                    "Error"
            }
            scanning.set(false)
            scanningSemaphore.release()
            return GenXError.Bluetooth(BluetoothError.BluetoothScanPermissionRequiredButMissing)
        }

        // Returns null as soon as the stop coroutine is scheduled; the scanner is stopped later on
        // the main thread.
        stopScan()
        return null
    }

    /**
     * Reads the live adapter state each time instead of the isBleEnabled state flow.
     */
    override fun isEnabled(): Boolean = Bluetooth.isBleEnabled(context)

    /**
     * BLE clients are only found through scanning, so this is always true.
     */
    override fun isScanningRequired(): Boolean = true

    /**
     * The identifier is a device address, the key used in the clients map. An unknown identifier
     * changes nothing but is still logged as removed.
     */
    override fun removeClient(clientIdentifier: String) {
        clients.remove(clientIdentifier)?.close()
        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Info,
                { "removeClient(): Removed client with clientIdentifier = $clientIdentifier." },
                null,
                this.correctedClassFromThisDoNotUse(),
                Thread.currentThread().name,
            ),
        )
    }
}
