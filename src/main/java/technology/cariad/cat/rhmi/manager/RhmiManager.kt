/*
 * Decides when the RhmiService foreground service runs, based on car Wi-Fi, ordinary Wi-Fi and
 * access point state, and routes requests from that service to registered app bundles. setEnabled
 * starts three flow collectors. A detected car Wi-Fi leads to startWithCarWifi, which launches the
 * service and a vehicle-availability collector, and losing connectivity leads to stop. App
 * registration, media app changes and availability changes all call setNeedsAppListRebuild, which
 * merges a burst of requests into one rebuild a second later. Start and stop are serialized by
 * synchronized(this), the service reference by synchronized(serviceRef), and the app list by two
 * coroutine mutexes.
 *
 * Defines a pattern that splits a path into its first segment and the rest.
 */
package technology.cariad.cat.rhmi.manager

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn
import technology.cariad.cat.reachability.CarWifi
import technology.cariad.cat.reachability.CarWifiManager
import technology.cariad.cat.reachability.CarWifiType
import technology.cariad.cat.reachability.WifiManager
import technology.cariad.cat.rhmi.app.RhmiAppBundle
import technology.cariad.cat.rhmi.client.response.RHMIResponse
import technology.cariad.cat.rhmi.service.OEM
import technology.cariad.cat.rhmi.service.RhmiService
import technology.cariad.cat.rhmi.service.vehicledata.VehicleDataRegistry

/**
 * For "/a/b/c", group 1 is "a" and group 2 is "b/c".
 */
val pathPattern: Pattern = Pattern.compile("/([^/]+)/(.*)")

object RhmiManager {

    /**
     * Emitted into mediaAppEvents when a context id becomes active or inactive, and only when that
     * id matches a registered bundle.
     */
    sealed class MediaAppState {
        class Active(val appBundle: RhmiAppBundle) : MediaAppState()
        class Inactive(val appBundle: RhmiAppBundle) : MediaAppState()
    }

    /**
     * The getter falls back to preferenceManager only while the in-memory field is null. Both the
     * getter and the setter block the calling thread on Dispatchers.IO, so avoid using them from
     * the main thread.
     */
    var lastUsedMediaContextId: String? = null
        get() = field ?: runBlocking(Dispatchers.IO) { preferenceManager?.lastUsedMediaContextId }
        set(value) {
            // The in-memory value is stored first, so a later get returns it without reading
            // preferences.
            field = value
            runBlocking(Dispatchers.IO) { preferenceManager?.lastUsedMediaContextId = value }
        }

    /**
     * Only setEnabled writes this, and it compares the new value against it to ignore repeated
     * calls. Volatile lets other threads see its writes.
     */
    @Volatile
    var enabled = false
        private set

    /**
     * True from a successful startWithCarWifi until stop. Collectors and isReadyToRebuild read it
     * without holding a lock.
     */
    private val running = AtomicBoolean(false)
    /**
     * createTxtRecords reads appList while holding this lock. It is not reentrant, so code that
     * already holds it must not call createTxtRecords.
     */
    internal val mutex = Mutex()

    var callback: ((Boolean) -> Unit)? = null

    /**
     * Mirrors the shouldTimeout argument of the last successful setConnectionTimeout call.
     */
    var timeoutEnabled = false
        private set

    /**
     * routeRequest serves this list and rebuildAppList updates it. While it is null, routeRequest
     * skips the app list branch and the TXT records carry "none".
     */
    internal var appList: RhmiAppList? = null

    var oem: OEM = OEM.AUDI
        set(value) {
            LCCLog.log(
                LogMessage(
                    "RHMIService",
                    LogLevel.Debug,
                    { "oem(): Setting oem to $value. " },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )
            field = value
        }

    /**
     * Bit field read by isFirstFlagSet (value 1) and isSecondFlagSet (value 2). The default of 1
     * sets only the first bit.
     */
    var flags: Int = 1

    // -1 means no connection timeout
    var connectionTimeoutMs = -1L
        /**
         * Written only by setConnectionTimeout, which stores milliseconds or -1.
         */
        private set

    /**
     * Computed on every access. While it returns null, every preferenceManager?. call in this
     * object is skipped.
     */
    val preferenceManager: RhmiPreferenceManager?
        get() = null

    /**
     * Defaults to the phone's Build.MODEL until a caller assigns another value.
     */
    var carModel: String = Build.MODEL

    /**
     * The app's foreground notification and its id, which the service shows while it runs; while
     * none is set, the service shows a plain one of its own.
     */
    private var foregroundNotificationProvider: (() -> Pair<Int, Notification>)? = null

    fun setForegroundNotificationProvider(provider: () -> Pair<Int, Notification>) {
        foregroundNotificationProvider = provider
    }

    internal fun createForegroundNotification(): Pair<Int, Notification>? = foregroundNotificationProvider?.invoke()

    /**
     * A null job means "not collecting". The collect* functions test this to avoid starting a
     * second collector, and setEnabled(false) cancels the jobs and sets them back to null.
     */
    private var wifiJob: Job? = null
    private var accessPointJob: Job? = null
    private var carWifiJob: Job? = null
    /**
     * Collector on vehicle availability, started by startWithCarWifi and cancelled by stop.
     */
    private var startJob: Job? = null

    val vehicleDataRegistry = VehicleDataRegistry()

    /**
     * Copy-on-write, so rebuilds, stop and lookups can iterate on other threads while apps are
     * added or removed. Adding an equal bundle again leaves the set unchanged.
     */
    internal val registeredApps =
        CopyOnWriteArraySet<RhmiAppBundle>()

    /**
     * True while a rebuild is scheduled but has not yet run. It is guarded by rebuildMutex.
     */
    private var needsAppListRebuild = false

    val rebuildMutex = Mutex()

    /**
     * Held weakly so the manager does not keep a destroyed service alive. registerService replaces
     * the reference object instead of changing it.
     */
    var serviceRef = WeakReference<RhmiService?>(null)
        private set

    /**
     * Parent job of every coroutine launched through scope. Cancelling it would end the collectors
     * and any pending rebuild or stop retry.
     */
    val scopeJob: CompletableJob = Job()
    private val scope = object : CoroutineScope {
        // Work runs on IO by default. Starting and stopping the service switch to Main explicitly.
        override val coroutineContext: CoroutineContext = Dispatchers.IO + scopeJob
    }

    /**
     * One extra buffer slot with DROP_OLDEST means tryEmit never suspends and never fails. A burst
     * keeps only the newest unread event, and with no subscriber an event is lost.
     */
    private val mediaAppEvents = MutableSharedFlow<MediaAppState>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Stores the timeout in milliseconds, for example 30 with SECONDS gives 30000. If
     * shouldTimeout is false, it stores -1 and ignores the other arguments. If shouldTimeout is
     * true and either argument is missing, it throws before changing either field.
     */
    fun setConnectionTimeout(
        shouldTimeout: Boolean,
        connectionTimeout: Long? = null,
        timeoutUnit: TimeUnit? = null
    ) {
        connectionTimeoutMs = if (shouldTimeout) {
            if (connectionTimeout == null || timeoutUnit == null) {
                throw IllegalArgumentException("If shouldTimeout is set to true connectionTimeout and timeoutUnit are required.")
            }

            timeoutUnit.toMillis(connectionTimeout)
        } else {
            -1L
        }

        timeoutEnabled = shouldTimeout
    }

    /**
     * Infix and binds tighter than ==, so this tests (flags and 1) == 1. With flags = 3, both
     * checks are true. With flags = 2, only the second is true.
     */
    fun isFirstFlagSet() = flags and 1 == 1

    fun isSecondFlagSet() = flags and 2 == 2

    /**
     * Requires both a started manager and a registered service. running becomes true before the
     * asynchronously started service has registered itself.
     */
    fun isReadyToRebuild(): Boolean {
        return running.get() && serviceRef.get() != null
    }

    /**
     * "apps" holds the app list content, or "none" when the list is missing or its content is
     * empty. "date" uses the pattern yyyy-MM-dd HH:mm:ss followed by a literal " +0000".
     */
    internal fun buildTxtRecords(appList: RhmiAppList?): Map<String, CharSequence> {
        val appListString = appList?.content?.content
        val apps = if (appListString.isNullOrEmpty()) "none" else appListString
        // withNano(0) drops fractional seconds. Converting to UTC makes the hard-coded +0000
        // suffix true.
        val date = DateTimeFormatter
            .ofPattern("yyyy-MM-dd' 'HH:mm:ss' +0000'")
            .format(OffsetDateTime.now().withNano(0).atZoneSameInstant(ZoneId.of("UTC")).toOffsetDateTime())
        return mapOf(
            "apps" to apps,
            "date" to date
        )
    }

    /**
     * Blocks the caller until mutex is free, then builds the records from the current appList.
     */
    fun createTxtRecords(): Map<String, CharSequence> {
        return runBlocking(scope.coroutineContext) {
            mutex.withLock {
                buildTxtRecords(appList)
            }
        }
    }

    /**
     * Runs under the same lock as stop, so a start and a stop never interleave. A call made while
     * already running only logs a warning.
     */
    fun startWithCarWifi(
        context: Context,
        carWifi: CarWifi
    ) {
        synchronized(this) {
            if (!running.get()) {
                LCCLog.log(
                    LogMessage(
                        "RHMIService",
                        LogLevel.Info,
                        { "start(): Starting services..." },
                        null,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name
                    )
                )

                // Every availability emission updates the app list for that vehicle and requests a
                // rebuild. stop cancels this collector.
                startJob = vehicleDataRegistry.availabilityFlow
                    .onEach {
                        collectVehicleAvailability(it)
                        setNeedsAppListRebuild()
                    }
                    .launchIn(scope)

                startService(context, carWifi.type)

                // Set while still inside the lock, after the service start has been queued on Main
                // but not necessarily completed.
                running.set(true)
            } else {
                logWarn("RHMIService", null) { "start(): Already running. -> Ignore start call." }
            }
        }
    }

    /**
     * Posts RhmiService.start to the main thread and returns at once.
     */
    fun startService(context: Context, type: CarWifiType) {
        scope.launch(Dispatchers.Main) {
            RhmiService.start(context, type)
        }
    }

    /**
     * A null car Wi-Fi stops a running manager. A non-null car Wi-Fi starts it only while the
     * phone is on Wi-Fi or hosting an access point, and startWithCarWifi ignores the call if
     * already running.
     */
    fun collectConnectedCarWifi(context: Context) {
        if (carWifiJob == null) {
            carWifiJob = CarWifiManager.getInstance(context).connectedCarWifi
                .onEach {
                    if (it == null) {
                        if (running.get()) {
                            stop(context)
                        }
                    } else if (WifiManager.isConnectedToWifi(context) || WifiManager.isAccessPointEnabled(context)) {
                        startWithCarWifi(context, it)
                    }
                }.launchIn(scope)
        }
    }

    /**
     * The emitted value is ignored. On any change, the current Wi-Fi and hotspot state are
     * queried, and the manager stops only when neither is available.
     */
    fun collectAccessPointState(context: Context) {
        if (accessPointJob == null) {
            accessPointJob = WifiManager.accessPointState
                .onEach {
                    if (running.get() && !WifiManager.isConnectedToWifi(context) && !WifiManager.isAccessPointEnabled(context)) {
                        stop(context)
                    }
                }
                .launchIn(scope)
        }
    }

    /**
     * Stops whenever the connected Wi-Fi becomes null while running. This check does not look at
     * the access point state.
     */
    fun collectConnectedWifi(context: Context) {
        if (wifiJob == null) {
            wifiJob = WifiManager.connectedWifi
                .onEach {
                    if (running.get() && it == null) {
                        stop(context)
                    }
                }.launchIn(scope)
        }
    }

    /**
     * The first caller sets the flag and schedules one rebuild. Later callers only log until
     * rebuildAppList clears the flag. For example, three registrations within 200 ms produce a
     * single rebuild about one second after the first.
     */
    suspend fun setNeedsAppListRebuild() {
        val shouldSchedule = rebuildMutex.withLock {
            LCCLog.log(
                LogMessage(
                    "RHMIService",
                    LogLevel.Debug,
                    { "setNeedsAppListRebuild(): Requesting app list rebuild" },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )

            if (!needsAppListRebuild) {
                needsAppListRebuild = true
                LCCLog.log(
                    LogMessage(
                        "RHMIService",
                        LogLevel.Debug,
                        { "setNeedsAppListRebuild(): Scheduled app list rebuild in 1 second." },
                        null,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name
                    )
                )
                true
            } else {
                false
            }
        }

        if (shouldSchedule) {
            // Launched after the lock is released, so the one-second delay does not hold
            // rebuildMutex.
            scope.launch {
                delay(1000)
                rebuildAppList()
            }
        }
    }

    /**
     * Clears the reference only if it still points to this service. An older service that shuts
     * down late therefore does not remove a newer registration.
     */
    internal fun unregisterService(service: RhmiService) {
        synchronized(serviceRef) {
            if (serviceRef.get() == service) {
                serviceRef.clear()
            }
        }
    }

    /**
     * Gets called when the connection timeout is reached.
     */
    internal fun onConnectionTimeout(context: Context) {
        // Performs the same full stop as losing connectivity.
        logWarn("RHMIService", null) {
            "onConnectionTimeout(): No vehicle connected has connected after $connectionTimeoutMs ms. -> Stop."
        }
        stop(context)
    }

    /**
     * Stores the id even when no bundle matches, but emits an Active event only on a match. The
     * runBlocking call returns once the rebuild is scheduled, not when it has finished.
     */
    internal fun setActiveMediaAppWithContextId(contextId: String) {
        lastUsedMediaContextId = contextId
        val app = findAppByContextId(contextId)
        if (app != null) {
            mediaAppEvents.tryEmit(MediaAppState.Active(app))
        }
        runBlocking(scope.coroutineContext) {
            setNeedsAppListRebuild()
        }
    }

    /**
     * Unlike the active case, this leaves lastUsedMediaContextId unchanged.
     */
    internal fun setInactiveMediaAppWithContextId(contextId: String) {
        val app = findAppByContextId(contextId)
        if (app != null) {
            mediaAppEvents.tryEmit(MediaAppState.Inactive(app))
        }
        runBlocking(scope.coroutineContext) {
            setNeedsAppListRebuild()
        }
    }

    /**
     * When no service is registered, the event is dropped with a warning. A bundle without appInfo
     * passes a null context id to the service.
     */
    internal fun sendEventToService(
        eventName: String,
        arguments: Map<String, Any?>? = null,
        appBundle: RhmiAppBundle
    ) {
        val service = serviceRef.get()
        if (service == null) {
            logWarn("RHMIService", null) {
                "sendEvent(): No service registered. Unable to send event $eventName for ${appBundle.appInfo?.contextId}."
            }
        } else {
            service.sendEvent(
                eventName,
                appBundle.appInfo?.contextId,
                arguments
            )
        }
    }

    /**
     * Handles requests in this order: the app list, then a match against pathPattern. In that
     * pattern, group 1 is the context id and group 2 is the path handed to the bundle. It returns
     * null for a request that does not match and for an unknown context id.
     */
    fun routeRequest(
        requestString: String,
        parameters: Bundle,
        eTag: String?
    ): RHMIResponse? {
        // A local copy means the null check and the later uses see the same list, even if the
        // field is reassigned.
        val appList = appList
        // A prefix test, so anything after the file name still returns the list.
        if (appList != null && requestString.startsWith(appList.fileName)) {
            val content = appList.content
            LCCLog.log(
                LogMessage(
                    "RHMIService",
                    LogLevel.Info,
                    { "routeRequest(): App list requested:" + System.lineSeparator() + content },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )
            // The declared charset matches toByteArray, which encodes as UTF-8 by default.
            val type = "${content.type};charset=UTF-8"
            return RHMIResponse(HttpURLConnection.HTTP_OK, type, content.content.toByteArray())
        }

        val matcher = pathPattern.matcher(requestString)
        if (!matcher.matches() || matcher.groupCount() < 2) {
            LCCLog.log(
                LogMessage(
                    "RHMIService",
                    LogLevel.Error,
                    {
                        "routeRequest(): Received invalid request string $requestString. - It does not mach the expected pattern " +
                            pathPattern + "."
                    },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )
            return null
        }

        val contextId = matcher.group(1)
        val url = matcher.group(2)

        val appBundle = findAppByContextId(contextId ?: "")
        return if (appBundle != null) {
            LCCLog.log(
                LogMessage(
                    "RHMIService",
                    LogLevel.Debug,
                    { "routeRequest(): Routing request $url to $contextId." },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )
            // The bundle builds the response from the path, the parameters and the eTag.
            appBundle.serve(url ?: "", parameters, eTag)
        } else {
            LCCLog.log(
                LogMessage(
                    "RHMIService",
                    LogLevel.Error,
                    { "routeRequest(): Application with context id $contextId not found." },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )
            null
        }
    }

    /**
     * Does nothing when the value is unchanged. Enabling first tries an immediate start, then
     * installs collectors for later changes. Disabling cancels the collectors before stopping, so
     * they cannot restart the manager during stop.
     */
    fun setEnabled(context: Context, enabled: Boolean) {
        if (this.enabled != enabled) {
            val oldEnabled = this.enabled
            LCCLog.log(
                LogMessage(
                    "RHMIService",
                    LogLevel.Debug,
                    { "setEnabled(): Setting enabled from $oldEnabled to $enabled." },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )
            this.enabled = enabled
            if (enabled) {
                val carWifiManager = CarWifiManager.getInstance(context)
                // The flow value may still be null before detection has run, so
                // findConnectedCarWifi looks the car Wi-Fi up directly.
                val carWifi = carWifiManager.connectedCarWifi.value
                    ?: carWifiManager.connectedCarWifi()
                if (carWifi != null) {
                    if (WifiManager.isConnectedToWifi(context) || WifiManager.isAccessPointEnabled(context)) {
                        startWithCarWifi(context, carWifi)
                    }
                }

                collectConnectedWifi(context)
                collectAccessPointState(context)
                collectConnectedCarWifi(context)
            } else {
                wifiJob?.cancel("disabled")
                wifiJob = null

                accessPointJob?.cancel("disabled")
                accessPointJob = null

                carWifiJob?.cancel("disabled")
                carWifiJob = null

                stop(context)
            }
        }
    }

    /**
     * The rebuild request is launched rather than awaited, so the caller is not blocked.
     * Registering an already present bundle still restarts its availability collection and
     * requests a rebuild.
     */
    internal fun registerApp(appBundle: RhmiAppBundle) {
        LCCLog.log(
            LogMessage(
                "RHMIService",
                LogLevel.Debug,
                { "registerApp(): Adding $appBundle." },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )
        registeredApps.add(appBundle)
        appBundle.startCollectingVehicleAvailability()
        scope.launch {
            setNeedsAppListRebuild()
        }
    }

    /**
     * The rebuild is launched after the bundle is removed, so the rebuilt list no longer contains
     * it.
     */
    internal fun deregisterApp(appBundle: RhmiAppBundle) {
        LCCLog.log(
            LogMessage(
                "RHMIService",
                LogLevel.Debug,
                { "deregisterApp(): Removing $appBundle." },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )
        appBundle.stopCollectingVehicleAvailability()
        appBundle.close()
        registeredApps.remove(appBundle)

        scope.launch {
            setNeedsAppListRebuild()
        }
    }

    /**
     * Replaces any previous reference without checking it, so the last service to register wins.
     */
    fun registerService(service: RhmiService) {
        synchronized(serviceRef) {
            serviceRef.clear()
            serviceRef = WeakReference(service)
        }
    }

    /**
     * Returns the first match in the set's iteration order. A bundle whose appInfo is null never
     * matches.
     */
    internal fun findAppByContextId(contextId: String) =
        registeredApps.firstOrNull { it.appInfo?.contextId == contextId }

    /**
     * If the manager is neither running nor holding a service, it only warns. Otherwise it cancels
     * the availability collector, stops availability collection in every bundle, requests the
     * service stop and clears running. The whole sequence holds the same lock as startWithCarWifi.
     */
    fun stop(context: Context) {
        synchronized(this) {
            LCCLog.log(
                LogMessage(
                    "RHMIService",
                    LogLevel.Verbose,
                    { "stop(): Stopping" },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )
            if (!running.get() && serviceRef.get() == null) {
                logWarn("RHMIService", null) { "stop(): Not running or RhmiService connected. -> Ignore stop command. " }
                running.set(false)
            } else {
                LCCLog.log(
                    LogMessage(
                        "RHMIService",
                        LogLevel.Verbose,
                        { "stop(): Stopping" },
                        null,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name
                    )
                )

                startJob?.cancel("stop()")
                startJob = null

                // Blocks the caller, still inside the lock, until every bundle has been told to
                // stop collecting.
                runBlocking(scope.coroutineContext) {
                    registeredApps.forEach {
                        it.stopCollectingVehicleAvailability()
                    }
                }

                stopService(context)

                running.set(false)
            }
        }
    }

    /**
     * Each call re-reads serviceRef. A registered service is stopped only once it has a foreground
     * notification; without a registered service, the call only logs.
     */
    internal fun stopService(context: Context) {
        val service = synchronized(serviceRef) {
            serviceRef.get()
        }

        if (service?.foregroundNotification != null) {
            // stopService is issued from the main thread.
            scope.launch(Dispatchers.Main) {
                context.stopService(Intent(context, RhmiService::class.java))
            }
        } else if (service != null) {
            // The service has not called startForeground() yet, so try again after a short delay.
            LCCLog.log(
                LogMessage(
                    "RHMIService",
                    LogLevel.Info,
                    { "stopService(): RhmiService has not called startForeground yet. -> Delay the stopService for 500ms " },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )
            // Retries every 500 ms. The retries end once the service has a notification or has
            // unregistered.
            scope.launch {
                delay(500)
                stopService(context)
            }
        } else {
            LCCLog.log(
                LogMessage(
                    "RHMIService",
                    LogLevel.Debug,
                    { "stopService(): RhmiService has not been started yet or has already stopped. -> Ignore" },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )
        }
    }

    /**
     * Holds the same lock as setNeedsAppListRebuild, so a request that arrives during a rebuild
     * waits, finds the flag cleared, and schedules a fresh rebuild. The flag is cleared whether or
     * not the rebuild runs.
     */
    internal suspend fun rebuildAppList() {
        rebuildMutex.withLock {
            if (isReadyToRebuild()) {
                LCCLog.log(
                    LogMessage(
                        "RHMIService",
                        LogLevel.Debug,
                        { "rebuildAppList()" },
                        null,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name
                    )
                )
                needsAppListRebuild = false
                // Does nothing while appList is null.
                appList?.updateWithApps(registeredApps)
                val service = serviceRef.get()
                // A connected car gets a subscribe message. Otherwise, with the HTTP server up,
                // the discovery TXT records are refreshed. If neither applies, only the list
                // itself is updated.
                if (service != null && service.isConnected) {
                    LCCLog.log(
                        LogMessage(
                            "RHMIService",
                            LogLevel.Info,
                            { "rebuildAppList(): Rebuilt app list and send subscribe message." },
                            null,
                            correctedClassFromThisDoNotUse(),
                            Thread.currentThread().name
                        )
                    )
                    service.sendSubscribeMessage()
                } else if (service != null && service.httpServer != null) {
                    LCCLog.log(
                        LogMessage(
                            "RHMIService",
                            LogLevel.Info,
                            { "rebuildAppList(): Rebuilt app list and update TXT records." },
                            null,
                            correctedClassFromThisDoNotUse(),
                            Thread.currentThread().name
                        )
                    )
                    updateTxtRecords(service, appList)
                }
            } else {
                LCCLog.log(
                    LogMessage(
                        "RHMIService",
                        LogLevel.Debug,
                        { "rebuildAppList(): Not running. -> Reset 'needsAppListRebuild' and ignore." },
                        null,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name
                    )
                )
                needsAppListRebuild = false
            }
        }
    }

    /**
     * Replaces the service's discovery TXT records with freshly built ones, including a new date.
     * If discovery is stopped, it only logs a warning.
     */
    internal fun updateTxtRecords(service: RhmiService, appList: RhmiAppList?) {
        val nsdManager = service.bonjourDiscovery
        if (nsdManager != null) {
            nsdManager.setTxtRecords(buildTxtRecords(appList).mapValues { it.value.toString() })
        } else {
            logWarn("RHMIService", null) {
                "updateTXTRecords(): Bonjour discovery is stopped -> Unable to update TXT records"
            }
        }
    }
}
