/*
 * Keeps the RHMI apps registered with RhmiManager in step with the registered app providers and
 * with four settings: enabled, services (Wifi or access point), run in background and always run
 * in foreground. Each setting has its own mutex, and its setter calls
 * startupOrShutdownAppsIfNeeded only when the value really changed. That method holds reloadMutex
 * for the whole pass. It starts or cancels the Wifi and access point watchers, recomputes the
 * services flag, and decides whether apps may run. It then either shuts everything down or
 * registers missing apps and enables RhmiManager. The watchers call back into the same method, so
 * any radio change re-runs this decision.
 */
package technology.cariad.cat.rhmi.appkit

import android.content.Context
import android.os.Build
import android.os.PowerManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import java.io.Closeable
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn
import technology.cariad.cat.reachability.WifiManager
import technology.cariad.cat.rhmi.manager.RhmiManager
import kotlin.coroutines.CoroutineContext

/**
 * Centralized management for RHMI apps which have been registered.
 *
 * **All** methods of this class may block the calling coroutine / thread!
 * They should get called from a background thread then!
 */
internal object RhmiAppsManager : CoroutineScope, Closeable {

    /**
     * Parent of every coroutine launched in this scope, including the two state watchers; close()
     * cancels its children but not the job itself, so the scope can still launch new ones
     * afterwards.
     */
    private val job: CompletableJob = SupervisorJob()

    /**
     * Work runs on the Default dispatcher under one name; an uncaught exception is logged under
     * the RHMIAppKit tag.
     */
    override val coroutineContext: CoroutineContext = job +
            Dispatchers.Default +
            CoroutineName("RhmiAppsManager") +
            CoroutineExceptionHandler { _, throwable ->
                logWarn("RHMIAppKit", throwable) { "Uncaught exception in RhmiAppsManager coroutine." }
            }

    /**
     * Serialises whole startup, shutdown and reload passes, so two of them never interleave their
     * register and deregister calls.
     */
    private val reloadMutex = Mutex()

    private val enabledMutex = Mutex()
    /**
     * Master switch; while false, every pass shuts apps down, whatever the other settings are.
     */
    private var enabled: Boolean = false

    private val servicesEnabledMutex = Mutex()
    /**
     * True when Wifi or the access point is on; each startup or shutdown pass recomputes it from
     * WifiManager.
     */
    private var servicesEnabled: Boolean = false

    private val shouldRunMutex = Mutex()
    private var shouldAlwaysRunInForeground: Boolean = false
    /**
     * Cache of the persisted background setting; null means it has not been read from
     * SharedPreferences yet.
     */
    private var shouldRunInBackground: Boolean? = null

    /**
     * Guards the write path in setShouldRunInBackground; the cached field is read under
     * shouldRunMutex instead.
     */
    private val shouldRunInBackgroundMutex = Mutex()

    /**
     * Both watcher jobs are non-null only while enabled is true, and a non-null job is reused
     * rather than launched again.
     */
    private var wifiStateCollectJob: Job? = null
    private var accessPointStateCollectJob: Job? = null

    /**
     * Immutable set that is replaced on every change, so a copy read under its mutex stays stable
     * while it is iterated outside the lock.
     */
    private var appProviders: Set<RhmiAppProvider> = emptySet()
    private val appProvidersMutex = Mutex()

    /**
     * Apps currently registered with RhmiManager, one per provider.
     */
    private var loadedApps: Set<RhmiLoadedApp> = emptySet()
    private val loadedAppsMutex = Mutex()

    /**
     * Cancels the coroutines started in this scope.
     */
    override fun close() {
        LCCLog.log(
            LogMessage(
                "RHMIAppKit",
                LogLevel.Verbose,
                { "close()" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name,
            ),
        )
        // Only the children are cancelled, so the watcher fields keep their old non-null jobs and
        // are not relaunched by a later pass while enabled stays true.
        job.cancelChildren()
    }

    /**
     * Gets SharedPreferences for RHMI components.
     */
    private fun getPreferences(context: Context) = context.getSharedPreferences(
        "RhmiAppsManager",
        Context.MODE_PRIVATE,
    )

    /**
     * Update 'servicesEnabled' setting
     */
    private suspend fun updateServicesEnabled(context: Context) {
        // The radio states are queried before the lock is taken, so the mutex is held only for the
        // assignment.
        val wifiEnabled = WifiManager.isWifiEnabled(context)
        val accessPointEnabled = WifiManager.isAccessPointEnabled(context)
        servicesEnabledMutex.withLock {
            LCCLog.log(
                LogMessage(
                    "RHMIAppKit",
                    LogLevel.Debug,
                    { "updateServicesEnabled(): Wifi enabled = $wifiEnabled, access point enabled = $accessPointEnabled" },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                ),
            )
            // Either radio is enough; for example, Wifi off with the access point on gives true.
            servicesEnabled = wifiEnabled || accessPointEnabled
        }
    }

    /**
     * Whether the apps should always run in foreground.
     *
     * Note: If app is not in foreground, app will
     * not be available!
     */
    suspend fun isShouldAlwaysRunInForeground(): Boolean = shouldRunMutex.withLock { shouldAlwaysRunInForeground }

    /**
     * Whether the apps should run in background.
     *
     * Note: If false, app will still be available
     * while app is in foreground!
     */
    suspend fun shouldRunInBackground(context: Context): Boolean = shouldRunMutex.withLock {
        // Falls back to the cache first; otherwise the value is resolved and, unless forced to
        // false, stored, so later calls skip the preferences and PowerManager lookups.
        var result: Boolean
        if (shouldRunInBackground != null) result = shouldRunInBackground!!
        else {
            // On API 31 and above, background running is reported as false while battery
            // optimisation still applies to this package, whatever was saved earlier.
            if (Build.VERSION.SDK_INT >= 31) {
                val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
                // A missing PowerManager falls through to the saved preference instead of forcing
                // false.
                if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations(context.packageName)) {
                    logWarn("RHMIAppKit", null) {
                        "shouldRunInBackground(): !! Running on 'Android 12+' (${Build.VERSION.SDK_INT}) with enabled 'Battery Optimization'. -> Return 'false' !!"
                    }
                    result = false
                    // The forced false is not cached, so granting the optimisation exemption later
                    // takes effect on the next call.
                } else {
                    // Defaults to false when nothing has been saved yet.
                    result =
                        getPreferences(context).getBoolean("shouldRunInBackground", false)
                    shouldRunInBackground = result
                }
            } else {
                result = getPreferences(context).getBoolean("shouldRunInBackground", false)
                shouldRunInBackground = result
            }
        }
        result
    }

    /**
     * Whether services (Wifi, AccessPoint) are enabled or not.
     */
    suspend fun areServicesEnabled(): Boolean = servicesEnabledMutex.withLock { servicesEnabled }

    /**
     * Shutdown apps.
     */
    private suspend fun shutdownApps(context: Context) {
        LCCLog.log(
            LogMessage(
                "RHMIAppKit",
                LogLevel.Info,
                { "shutdownApps(): Disabling RHMI and unloading registeredApps." },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name,
            ),
        )
        // RHMI is disabled before the apps are deregistered.
        RhmiManager.setEnabled(context, false)
        // The set is swapped for an empty one under the lock, so each app is deregistered exactly
        // once even though unloadApp takes the same mutex again.
        val previousLoadedApps = loadedAppsMutex.withLock {
            val previousLoadedApps = loadedApps
            loadedApps = emptySet()
            previousLoadedApps
        }
        for (app in previousLoadedApps) {
            // Removing the app from the now empty set leaves loadedApps empty; only the deregister
            // call has an effect here.
            unloadApp(app)
        }
    }

    /**
     * Activate 'wifiCollect' and 'accessPointCollect' only when needed.
     * If an existing job is already active, reuse it.
     *
     * Note: *Always* calls 'updateServicesEnabled()'.
     */
    private suspend fun collectOrCancelWifiStateAndAccessPointStateCollectJob(context: Context) {
        // Runs only inside startupOrShutdownAppsIfNeeded, so reloadMutex already keeps the job
        // fields from being changed by two callers at once.
        if (isEnabled()) {
            if (wifiStateCollectJob == null) {
                // Every emission re-runs the full decision without a forced shutdown. The
                // collector runs in its own coroutine, so it waits for reloadMutex rather than
                // re-entering it.
                wifiStateCollectJob = WifiManager.wifiState
                    .onEach { startupOrShutdownAppsIfNeeded(context, false) }
                    .launchIn(this)
            }
            if (accessPointStateCollectJob == null) {
                accessPointStateCollectJob = WifiManager.accessPointState
                    .onEach { startupOrShutdownAppsIfNeeded(context, false) }
                    .launchIn(this)
            }
        } else {
            // Disabling cancels both watchers and clears the fields, so the next enable launches
            // fresh ones.
            wifiStateCollectJob?.cancel("disabled")
            wifiStateCollectJob = null
            accessPointStateCollectJob?.cancel("disabled")
            accessPointStateCollectJob = null
        }
        // Called on every path, so servicesEnabled always reflects the current radio state before
        // the pass reads it.
        updateServicesEnabled(context)
    }

    /**
     * Whether apps should always run in foreground.
     *
     * @param shouldAlways: Whether apps should always run
     *                      in foreground or not.
     */
    suspend fun setShouldAlwaysRunInForeground(context: Context, shouldAlways: Boolean) {
        var changed = false
        // The flag is compared and written under the lock, but the pass runs after the lock is
        // released, because that pass reads the flag through the same mutex.
        shouldRunMutex.withLock {
            val previous = this.shouldAlwaysRunInForeground
            if (this.shouldAlwaysRunInForeground != shouldAlways) {
                LCCLog.log(
                    LogMessage(
                        "RHMIAppKit",
                        LogLevel.Debug,
                        { "setShouldAlwaysRunInForeground(): Setting should always run in foreground from $previous to $shouldAlways" },
                        null,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name,
                    ),
                )
                this.shouldAlwaysRunInForeground = shouldAlways
                changed = true
            }
        }
        // A repeated call with the same value is a no-op and triggers no pass.
        if (changed) startupOrShutdownAppsIfNeeded(context, false)
    }

    /**
     * Returns whether all apps are enabled or not.
     */
    suspend fun isEnabled(): Boolean = enabledMutex.withLock { enabled }

    /**
     * Load [app] to registered apps.
     */
    private suspend fun loadApp(app: RhmiLoadedApp) {
        loadedAppsMutex.withLock {
            LCCLog.log(
                LogMessage(
                    "RHMIAppKit",
                    LogLevel.Debug,
                    { "loadApp(): Adding $app" },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                ),
            )
            // Registration with RhmiManager happens before the set is updated, so if registerApp2
            // throws, the app is not recorded as loaded.
            RhmiManager.registerApp(app.bundle)
            loadedApps = loadedApps + app
        }
    }

    /**
     * Whether apps should run in background.
     *
     * Note: If this is disabled and [shouldAlwaysRunInForeground]
     *       is diabled too, app will *not* be available!
     *
     * @param shouldRun: Whether apps should always run in background or not.
     */
    suspend fun setShouldRunInBackground(context: Context, shouldRun: Boolean) {
        var changed = false
        shouldRunInBackgroundMutex.withLock {
            // The previous value is resolved first through shouldRunInBackground, which also fills
            // the cache when it is still null.
            val previous = shouldRunInBackground(context)
            @Suppress("NAME_SHADOWING")
            var shouldRun = shouldRun
            // Only a request to turn background running on is checked; turning it off is always
            // accepted.
            if (shouldRun && Build.VERSION.SDK_INT >= 31) {
                val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
                if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations(context.packageName)) {
                    logWarn("RHMIAppKit", null) {
                        "setShouldRunInBackground(): !! Running on 'Android 12+' (${Build.VERSION.SDK_INT}) with enabled 'Battery Optimization'. -> Ignore 'shouldRun' !!"
                    }
                    // The request is downgraded to false. If the effective value was already
                    // false, nothing is saved and no pass runs.
                    shouldRun = false
                }
            }
            // For example, previous false, request true, and battery optimisation active on API
            // 31: the request becomes false and is equal to previous, so nothing changes.
            if (previous != shouldRun) {
                val newShouldRun = shouldRun
                LCCLog.log(
                    LogMessage(
                        "RHMIAppKit",
                        LogLevel.Debug,
                        { "setShouldRunInBackground(): Setting should run in background from $previous to $newShouldRun" },
                        null,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name,
                    ),
                )
                this.shouldRunInBackground = shouldRun
                // The value is saved asynchronously; the in-memory cache set just above makes it
                // visible at once.
                getPreferences(context).edit().putBoolean("shouldRunInBackground", shouldRun).apply()
                changed = true
            }
        }
        if (changed) {
            startupOrShutdownAppsIfNeeded(context, false)
        }
    }

    /**
     * Returns an instance of [RhmiAppProvider] for all
     * loaded RHMI apps ([RhmiLoadedApp]).
     */
    suspend fun loadedAppProviders(): List<RhmiAppProvider> =
        loadedAppsMutex.withLock { loadedApps }.map { it.provider }

    /**
     * Adds [appProvider] to providers for RHMI Loaded Apps.
     */
    suspend fun registerAppProvider(appProvider: RhmiAppProvider) {
        // Adding only updates the set; apps for the provider are registered by the next reload or
        // startup pass. Adding a provider that is already present leaves the set unchanged.
        appProvidersMutex.withLock { appProviders = appProviders + appProvider }
    }

    /**
     * Reload available apps via [appProviders] and
     * register / deregister them with [RhmiManager].
     */
    suspend fun reloadAvailableApps() {
        reloadMutex.withLock {
            // Reloads providers whatever the enabled and running settings are, and does not enable
            // RHMI itself.
            reloadAvailableAppsMutexLocked()
        }
    }

    /**
     * Starts up or shuts down apps depending on the current settings.
     */
    suspend fun startupOrShutdownAppsIfNeeded(
        context: Context,
        shouldShutdownBefore: Boolean,
    ) {
        // Calls that arrive while a pass is running, including those from the watchers, queue here
        // and each then runs a full pass of its own.
        reloadMutex.withLock {
            // Must come before reading servicesEnabled, since it refreshes that flag from the
            // radios.
            collectOrCancelWifiStateAndAccessPointStateCollectJob(context)
            val backgroundAllowed: Boolean
            val shouldRunInBackground = shouldRunInBackground(context)
            val servicesEnabled  = areServicesEnabled()
            run {
                // Background running needs both the user setting and a radio; for example, true
                // and false gives false.
                backgroundAllowed = shouldRunInBackground && servicesEnabled
            }
            val foregroundAllowed: Boolean
            val shouldAlwaysRunInForeground = isShouldAlwaysRunInForeground()
            // Whether the app process is currently in foreground
            val isAppActive = withContext(Dispatchers.Default) {
                // The lifecycle is read on each pass only, so a later foreground or background
                // change has no effect until some caller runs a new pass.
                ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
            }
            run {
                // Foreground running needs both the setting and a started process; for example,
                // true with a stopped process gives false.
                foregroundAllowed = shouldAlwaysRunInForeground && isAppActive
            }
            val enabled = isEnabled()
            // For example, enabled true, background false (setting off) and foreground true gives
            // a startup, while enabled false always gives a shutdown.
            if (!enabled || (!backgroundAllowed && !foregroundAllowed)) {
                LCCLog.log(
                    LogMessage(
                        "RHMIAppKit",
                        LogLevel.Debug,
                        {
                            "startupOrShutdownAppsIfNeeded(): Not enabled = ${!enabled}, not allowed to start in background = ${!backgroundAllowed}" +
                                " (shouldRunInBackground = $shouldRunInBackground, servicesEnabled = $servicesEnabled)" +
                                " or not allowed to start in foreground = ${!foregroundAllowed}" +
                                " (shouldAlwaysRunInForeground = $shouldAlwaysRunInForeground, isAppActive = $isAppActive). -> Shutdown apps."
                        },
                        null,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name,
                    ),
                )
                shutdownApps(context)
            } else {
                // A caller can ask for a full shutdown first, so every app is deregistered and
                // then registered again from scratch.
                if (shouldShutdownBefore) {
                    LCCLog.log(
                        LogMessage(
                            "RHMIAppKit",
                            LogLevel.Debug,
                            { "startupOrShutdownAppsIfNeeded(): Should shutdown before start -> Shutdown apps." },
                            null,
                            correctedClassFromThisDoNotUse(),
                            Thread.currentThread().name,
                        ),
                    )
                    shutdownApps(context)
                }
                LCCLog.log(
                    LogMessage(
                        "RHMIAppKit",
                        LogLevel.Info,
                        { "startupOrShutdownAppsIfNeeded(): Enabling RHMI and reloading registeredApps." },
                        null,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name,
                    ),
                )
                // Already running under reloadMutex, which the locked variant checks for.
                reloadAvailableAppsMutexLocked()
                // RHMI is enabled only after the apps are registered, the reverse of the order
                // used by shutdownApps.
                RhmiManager.setEnabled(context, true)
            }
        }
    }

    /**
     * Unload [app] from loaded apps.
     */
    private suspend fun unloadApp(app: RhmiLoadedApp) {
        loadedAppsMutex.withLock {
            LCCLog.log(
                LogMessage(
                    "RHMIAppKit",
                    LogLevel.Debug,
                    { "unloadApp(): Removing $app" },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                ),
            )
            // Deregistration comes first; the app stays in the set if deregisterApp2 throws.
            RhmiManager.deregisterApp(app.bundle)
            loadedApps = loadedApps - app
        }
    }

    /**
     * Loads apps of registered providers which are not loaded yet
     * and unloads apps whose provider is no longer registered.
     *
     * Caution: Requires [reloadMutex] to be locked!
     */
    private suspend fun reloadAvailableAppsMutexLocked() {
        // Only checks that the mutex is held by someone, not that the caller holds it.
        if (!reloadMutex.isLocked) {
            throw IllegalStateException("mutex not locked!")
        }
        // The loaded apps and the providers are read into separate snapshots. Each lock is
        // released before any app is loaded or unloaded, because loadApp and unloadApp take
        // loadedAppsMutex themselves.
        val loadedApps = loadedAppsMutex.withLock { loadedApps }
        val loadedAppProviders = loadedAppProviders()
        val appProviders = appProvidersMutex.withLock { appProviders }
        val loadApps = mutableSetOf<RhmiLoadedApp>()
        val unloadApps = mutableSetOf<RhmiLoadedApp>()
        for (provider in appProviders) {
            // Matching is by provider equality; for example, providers {A, B} with apps loaded for
            // {B, C} yields a new app for A.
            if (loadedAppProviders.contains(provider)) continue
            loadApps.add(
                RhmiLoadedApp(provider),
            )
        }
        for (loadedApp in loadedApps) {
            // In the same example, the app for C is unloaded, since C is no longer registered.
            if (appProviders.contains(loadedApp.provider)) continue
            unloadApps.add(loadedApp)
        }
        // New apps are registered before the apps of removed providers are deregistered.
        loadApps.forEach { loadApp(it) }
        unloadApps.forEach { unloadApp(it) }
    }

    /**
     * Sets if all apps are enabled or disabled.
     */
    suspend fun setEnabled(context: Context, newEnabled: Boolean) {
        var changed = false
        // The flag is changed under the lock and the pass runs outside it; that pass starts or
        // stops the watchers and then decides on startup or shutdown.
        enabledMutex.withLock {
            val previous = enabled
            if (enabled != newEnabled) {
                LCCLog.log(
                    LogMessage(
                        "RHMIAppKit",
                        LogLevel.Debug,
                        { "setEnabled(): Setting enabled from $previous to $newEnabled." },
                        null,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name,
                    ),
                )
                enabled = newEnabled
                changed = true
            }
        }
        if (changed) {
            startupOrShutdownAppsIfNeeded(context, false)
        }
    }


    /**
     * Sets services enabled state (Wifi and AccessPoint).
     *
     * Note: Either Wifi or AccessPoint needs to be enabled,
     * else app will *not* be available!
     */
    internal suspend fun setServicesEnabled(context: Context, newServicesEnabled: Boolean) {
        var changed = false
        servicesEnabledMutex.withLock {
            val previous = servicesEnabled
            if (servicesEnabled != newServicesEnabled) {
                LCCLog.log(
                    LogMessage(
                        "RHMIAppKit",
                        LogLevel.Debug,
                        { "setServicesEnabled(): Setting services enabled from $previous to $newServicesEnabled" },
                        null,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name,
                    ),
                )
                servicesEnabled = newServicesEnabled
                changed = true
            }
        }
        // A value set here only lasts until the next pass. The watcher step of that pass
        // recomputes servicesEnabled from the real Wifi and access point state before it is used.
        if (changed) startupOrShutdownAppsIfNeeded(context, false)
    }

}
