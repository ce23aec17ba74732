/*
 * Tracks a chosen set of Bluetooth beacons through the AltBeacon BeaconManager, turning each
 * beacon into a monitored Region and ranging a region only while the device is inside it. Ranging
 * callbacks match each reading to its beacon, publish a proximity class in beaconsState and push
 * changed signals to a shared flow. When the app is not resumed, found and lost events also go out
 * as permission-protected broadcasts. updateBeacons picks the beacons to watch, startScanning
 * starts monitoring once status and permissions pass, stopScanning drops everything found, and
 * close stops and then cancels the scope. The public suspend calls serialize on one mutex, but the
 * notifier callbacks read and write the same region sets and maps without it.
 */
package technology.cariad.cat.beaconscanner

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.altbeacon.beacon.Beacon as BeaconRanged
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.MonitorNotifier
import org.altbeacon.beacon.RangeNotifier
import org.altbeacon.beacon.Region
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn
import kotlin.math.abs

@Suppress("TooManyFunctions")
internal class BeaconScannerImpl(
    private val context: Context,
    supervisorJob: Job,
    ioDispatcher: CoroutineDispatcher
) : BeaconScanner, CoroutineScope {

    /**
     * Child of the given supervisor job, so cancelling this scope in close() ends only this
     * scanner's coroutines.
     */
    private val job = Job(supervisorJob)

    /**
     * Every launch below runs on the IO dispatcher unless it names Dispatchers.Main; uncaught
     * failures are logged and then rethrown.
     */
    override val coroutineContext =
        job + ioDispatcher + CoroutineName("BeaconScanner") + CoroutineExceptionHandler { _, exception ->
            logWarn("BeaconScanner", exception) {
                "handleException(): Uncaught exception occurred in coroutines"
            }
            throw exception
        }

    /**
     * Looked up again on every access instead of being cached; all uses go through this getter.
     */
    val beaconManager: BeaconManager
        get() { return BeaconManager.getInstanceForApplication(context) }

    /**
     * Set only by startScanning and stopScanning, both under the mutex; isScanning also requires a
     * non-empty beacon list.
     */
    private var scanning = false

    private val mutex: Mutex = Mutex()

    /**
     * Holds at most one BeaconProximity per beacon, because every update filters out the old entry
     * for that beacon first.
     */
    private val beaconsFlow = MutableStateFlow<Set<BeaconProximity>>(emptySet())
    override val beaconsState: StateFlow<Set<BeaconProximity>> =
        beaconsFlow.asStateFlow()

    /**
     * No replay, so a collector only sees signals emitted after it subscribes.
     */
    private val signalFlow = MutableSharedFlow<BeaconSignal>()
    private val signals: SharedFlow<BeaconSignal> = signalFlow.asSharedFlow()

    /**
     * Derived from monitoredRegions, so it reflects the last updateBeacons call, not what has been
     * found.
     */
    override val beacons: List<Beacon>
        get() = monitoredRegions.map { it.toBeacon() }

    var monitoredRegions = setOf<Region>()
        private set

    override val isScanning: Boolean
        get() = beacons.isNotEmpty() && scanning

    /**
     * Regions the device is currently inside and ranging. Only the monitor callbacks add to it;
     * updateBeacons and stopScanning also remove from it.
     */
    var rangingRegions = setOf<Region>()

    val foundBeacons: List<Beacon>
        get() = rangingRegions.map { it.toBeacon() }

    /**
     * Distance recorded at the last change of proximity class, not the latest reading, so small
     * moves within one class are not reported.
     */
    private val distances = mutableMapOf<Beacon, Double>()
    /**
     * Last signal sent per beacon, used to drop repeated identical signals.
     */
    private val signalMap = mutableMapOf<Beacon, BeaconSignal>()

    /**
     * Ignores callbacks for regions that are no longer monitored, for example after updateBeacons
     * dropped them while ranging was still stopping.
     */
    private val rangeNotifier: RangeNotifier = RangeNotifier { beaconsRanged, region ->
        if ((beaconsRanged.isNotEmpty()) && (region in monitoredRegions)) {
            val fwBeacon = region.toBeacon()
            // Of all beacons ranged in the callback, picks the first whose three identifiers equal
            // the region's beacon; nothing is updated if none match.
            val beacon = beaconsRanged.firstOrNull {
                it.id1 == fwBeacon.toUuidIdentifier() &&
                    it.id2 == fwBeacon.toMajorIdentifier() &&
                    it.id3 == fwBeacon.toMinorIdentifier()
            }
            beacon?.let {
                updateBeaconProximity(it, fwBeacon)
                updateBeaconSignal(it, fwBeacon)
            }
        }
    }

    private val monitorNotifier = object : MonitorNotifier {
        override fun didDetermineStateForRegion(state: Int, region: Region) {
            log { "didDetermineStateForRegion(): region = $region, state = $state" }

            // State 1 starts ranging; any other state stops it, so a repeated report for the same
            // region is absorbed by the set checks below.
            when (state) {
                1 -> { addRegionForRangingBeacons(region) }
                else -> { removeRegionForRangingBeacons(region) }
            }
        }

        override fun didEnterRegion(region: Region) {
            log { "didEnterRegion(): region = $region" }
            addRegionForRangingBeacons(region)
        }

        override fun didExitRegion(region: Region) {
            log { "didExitRegion(): region = $region" }
            removeRegionForRangingBeacons(region)
        }

        // Checking both sets makes repeated enter events a no-op, so only the first one starts
        // ranging and sends a broadcast.
        fun addRegionForRangingBeacons(region: Region) {
            if ((region in monitoredRegions) && (region !in rangingRegions)) {
                log(LogLevel.Info) { "addRegionForRangingBeacons(): New region = $region found" }

                // The set changes right away, on the callback's thread, while the BeaconManager
                // call is posted to the main thread.
                rangingRegions = rangingRegions + region

                launch(Dispatchers.Main) {
                    beaconManager.startRangingBeacons(region)

                    // A broadcast is sent only if the process lifecycle is not RESUMED; a
                    // foreground app is expected to read beaconsState.
                    if (!isAppInForeground()) {
                        log { "addRegionForRangingBeacons(): App not active. -> Send 'BEACON_FOUND' broadcast." }
                        sendBeaconBroadcast(region.toBeacon(), isLost = false)
                    }
                }
            }
        }

        // A region that is not ranging is ignored, so an exit after updateBeacons or stopScanning
        // already cleared it does nothing.
        fun removeRegionForRangingBeacons(region: Region) {
            if (region in rangingRegions) {
                rangingRegions = rangingRegions - region

                launch(Dispatchers.Main) {
                    beaconManager.stopRangingBeacons(region)
                }

                // Clears state and reports loss only for regions still monitored; a region already
                // dropped by updateBeacons was cleaned up there.
                if (region in monitoredRegions) {
                    val beacon = region.toBeacon()
                    log(LogLevel.Info) { "removeRegionForRangingBeacons(): Region = $region ($beacon) lost" }

                    distances.remove(beacon)
                    signalMap.remove(beacon)

                    // The proximity entry is removed on the IO dispatcher, apart from the
                    // main-thread ranging stop.
                    launch {
                        beaconsFlow.update {
                            it.filter { state ->
                                state.beacon != beacon
                            }.toSet()
                        }
                    }

                    launch(Dispatchers.Main) {
                        if (!isAppInForeground()) {
                            log { "removeRegionForRangingBeacons(): App not active. -> Send 'BEACON_LOST' broadcast." }
                            sendBeaconBroadcast(region.toBeacon(), isLost = true)
                        }
                    }
                }
            }
        }
    }

    private fun sendBeaconBroadcast(beacon: Beacon, isLost: Boolean) {
        val intent = if (isLost) {
            Intent("technology.cariad.cat.beaconscanner.action.BEACON_LOST")
        } else {
            Intent("technology.cariad.cat.beaconscanner.action.BEACON_FOUND")
        }

        intent.putExtra("EXTRA_BEACON", beacon)
        // Only receivers that hold the package-scoped BEACONS permission get the intent, which
        // carries the beacon as EXTRA_BEACON.
        context.sendBroadcast(intent, "${context.packageName}.beaconscanner.permission.BEACONS")
    }

    fun isAppInForeground(): Boolean {
        return ProcessLifecycleOwner.get().lifecycle.currentState == Lifecycle.State.RESUMED
    }

    /**
     * Registers the parser and both notifiers once per instance on the shared manager; close()
     * removes the notifiers again.
     */
    init {
        beaconManager.beaconParsers.add(
            BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24")
        )

        beaconManager.apply {
            addMonitorNotifier(monitorNotifier)
            addRangeNotifier(rangeNotifier)
            revertSettings()
        }
    }

    /**
     * Returns null for infinite and NaN distances, since abs of those is never <=
     * Double.MAX_VALUE; negative finite values pass through.
     */
    fun getValidDistance(beaconRanged: BeaconRanged): Double? {
        val distanceMeters = beaconRanged.distance
        return if (abs(distanceMeters) <= Double.MAX_VALUE) {
            distanceMeters
        } else {
            null
        }
    }

    /**
     * Branch order settles the shared bounds: 0.5 gives Near, 5.0 gives Immediate, 3.2 gives
     * Immediate, 7.0 gives Far and -1.0 gives Unknown.
     */
    fun getProximity(distance: Double, beacon: Beacon): BeaconProximity =
        when {
            distance in (0.0..0.5) -> BeaconProximity.Near(beacon)
            distance in (0.5..5.0) -> BeaconProximity.Immediate(beacon)
            distance > 5.0 -> BeaconProximity.Far(beacon)
            distance < 0.0 -> BeaconProximity.Unknown(beacon)
            else -> BeaconProximity.Unknown(beacon)
        }

    /**
     * Blocks the caller until stopScanning has taken the mutex and cleared state, then removes
     * both notifiers from the shared manager and cancels the scope.
     */
    override fun close() {
        log { "close()" }

        runBlocking(coroutineContext) {
            stopScanning()
        }

        // On the current thread, like stopScanning, since close() may block the main thread.
        beaconManager.apply {
            removeMonitorNotifier(monitorNotifier)
            removeRangeNotifier(rangeNotifier)
        }

        cancel("close()")
    }

    /**
     * A second call while scanning returns null without checking again; failures return an error
     * and leave scanning false.
     */
    override suspend fun startScanning(): BeaconScanner.Error? =
        mutex.withLock {
            if (scanning) {
                return null
            }

            log { "startScanning()" }

            val status = BeaconScanner.getStatus(context)
            if (status != BeaconScanner.Status.BleEnabled) {
                return BeaconScanner.Error.InvalidStatus(status)
            }

            if (!BeaconScanner.hasLocationPermission(context)) {
                return BeaconScanner.Error.LocationPermissionRequiredButMissing
            }

            if (!BeaconScanner.hasBluetoothScanPermission(context)) {
                return BeaconScanner.Error.BluetoothScanPermissionRequiredButMissing
            }

            // BeaconManager calls are made on the main thread; only the beacons from the last
            // updateBeacons call start monitoring here.
            withContext(Dispatchers.Main) {
                monitoredRegions.forEach {
                    beaconManager.startMonitoring(it)
                }
            }

            scanning = true

            return null
        }

    /**
     * Resets the found state even when scanning was never started, and stops monitoring and
     * ranging every monitored region in the BeaconManager; startScanning starts monitoring again.
     */
    override suspend fun stopScanning() {
        mutex.withLock {
            if (!scanning) {
                log { "stopScanning(): Scanning was not active, found values will be reset" }
            }

            log { "stopScanning(): Drop found beacons = $foundBeacons" }

            // Called on the current thread rather than the main thread, because close() and the
            // VehicleManager block their calling thread, which may be the main thread, on this call.
            beaconManager.apply {
                monitoredRegions.forEach {
                    stopMonitoring(it)
                    stopRangingBeacons(it)
                }
            }

            beaconsFlow.emit(emptySet())
            rangingRegions = setOf()
            distances.clear()
            signalMap.clear()
            scanning = false
        }
    }

    /**
     * Example: going from beacons {A, B} to {B, C} stops monitoring and ranging A and clears its
     * state, leaves B as it is, and starts monitoring C only while scanning.
     */
    override suspend fun updateBeacons(beacons: List<Beacon>) {
        mutex.withLock {
            log(LogLevel.Verbose) { "setMonitoredBeacons(): beacons = $beacons" }

            val oldRegions = monitoredRegions
            val newRegions = beacons.map {
                it.toRegion()
            }.toSet()

            // Set before the isScanning check below, so a scanner that had no beacons but was
            // started begins monitoring the new ones.
            monitoredRegions = newRegions

            val toDrop = oldRegions - newRegions
            val previousFound = rangingRegions
            // Dropped regions leave the ranging set before the loop; previousFound keeps the old
            // set to decide which proximity entries to remove.
            rangingRegions = rangingRegions - toDrop

            if (toDrop.isNotEmpty()) {
                log(LogLevel.Verbose) {
                    "setMonitoredBeacons(): These beacons will no longer be monitored = $toDrop"
                }
                for (region in toDrop) {
                    withContext(Dispatchers.Main) {
                        beaconManager.apply {
                            stopMonitoring(region)
                            stopRangingBeacons(region)
                        }
                    }

                    val beacon = region.toBeacon()
                    distances.remove(beacon)
                    signalMap.remove(beacon)

                    if (region in previousFound) {
                        beaconsFlow.update {
                            it.filter { state ->
                                state.beacon != beacon
                            }.toSet()
                        }
                    }
                }
            }

            if (isScanning) {
                withContext(Dispatchers.Main) {
                    for (region in newRegions - oldRegions) {
                        beaconManager.startMonitoring(region)
                    }
                }
            }
        }
    }

    /**
     * Example: stored 0.3 m (Near) and a new 0.4 m keep Near, so nothing changes; a new 2.0 m is
     * Immediate, so 2.0 is stored and the beacon's entry in beaconsState is replaced.
     */
    fun updateBeaconProximity(
        beaconRanged: BeaconRanged, fwBeacon: Beacon
    ) {
        getValidDistance(beaconRanged)?.let { distance ->
            getProximity(distance, fwBeacon).let { proximity ->
                log(LogLevel.Debug) {
                    "updateBeaconProximity(): The distance of $beaconRanged changed to $distance (${proximity::class.java.simpleName})."
                }

                val lastDistance = distances[fwBeacon]
                val lastProximity = lastDistance?.let {
                    getProximity(it, fwBeacon)
                }

                if (proximity != lastProximity) {
                    // No distance is stored for Unknown, so the next reading compares against null
                    // and always counts as a change.
                    if (proximity is BeaconProximity.Unknown) {
                        distances.remove(fwBeacon)
                    } else {
                        distances[fwBeacon] = distance
                    }

                    beaconsFlow.update {
                        return@update (it.filter {
                            it.beacon != proximity.beacon
                        } + proximity).toSet()
                    }
                }
            }
        }
    }

    /**
     * Identical signals are dropped; a changed one is stored at once and emitted in a new
     * coroutine, so emits are not strictly ordered.
     */
    fun updateBeaconSignal(
        beaconRanged: BeaconRanged, fwBeacon: Beacon
    ) {
        val signal = beaconRanged.toBeaconSignal(fwBeacon)

        val lastSignal = signalMap[fwBeacon]
        if (signal != lastSignal) {
            log(LogLevel.Debug) {
                "updateBeaconSignal(): The signal of $beaconRanged changed to $signal."
            }
            signalMap[fwBeacon] = signal
            launch {
                signalFlow.emit(signal)
            }
        }
    }
}

// Logs under the "BeaconScanner" tag, attributing the message to the receiver's class.
private inline fun Any.log(level: LogLevel = LogLevel.Verbose, noinline message: () -> String) {
    LCCLog.log(
        LogMessage(
            "BeaconScanner",
            level,
            message,
            null,
            correctedClassFromThisDoNotUse(),
            Thread.currentThread().name
        )
    )
}
