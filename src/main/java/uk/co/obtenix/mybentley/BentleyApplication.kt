/*
 * Application entry point that loads the native GenX library, installs a crash handler and,
 * outside production builds, sets up logging, then registers activity lifecycle callbacks. Every
 * lifecycle callback is republished on activityStates as a
 * BentleyApplicationActivityLifecycleState, and resume and stop also update ActivityProvider. The
 * class is its own coroutine scope, used to emit states, prune old log files and start
 * RHMIAppManager off the main thread. It also supplies WorkManager's configuration.
 */
package uk.co.obtenix.mybentley

import java.util.Locale
import uk.co.obtenix.mybentley.util.MarketRegionManager
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import androidx.multidex.MultiDex
import androidx.work.Configuration
import com.fullstory.FS
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import technology.cariad.cat.genx.Logging
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.logger.LLogger
import technology.cariad.cat.logger.L
import technology.cariad.cat.logger.sink.DeviceLogSink
import uk.co.obtenix.mybentley.activity.AppActivityLifecycleCallback
import uk.co.obtenix.mybentley.analytics.AnalyticsManager
import uk.co.obtenix.mybentley.common.data.BackendEnvironment
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.rhmi.RHMIAppManager
import uk.co.obtenix.mybentley.util.AppFileLogSink
import uk.co.obtenix.mybentley.util.kotlin.deleteOlderThan
import uk.co.obtenix.mybentley.util.kotlin.nowOffsetDateTime
import uk.co.obtenix.mybentley.util.kotlin.toDate

class BentleyApplication : Application(), CoroutineScope, Configuration.Provider {
  /**
   * SupervisorJob keeps one failing launched coroutine from cancelling the others or the scope
   * itself.
   */
  private val job = SupervisorJob()

  override val coroutineContext: CoroutineContext = job + Dispatchers.Default

  /**
   * A replay of 1 lets a new collector receive the most recent lifecycle state as soon as it
   * subscribes.
   */
  private val activityStateFlow = MutableSharedFlow<BentleyApplicationActivityLifecycleState>(1)

  val activityStates: SharedFlow<BentleyApplicationActivityLifecycleState> = activityStateFlow.asSharedFlow()

  private val lifecycleCallbacks = DelegateActivityLifecycleCallbacks()

  init {
    // This runs when the Application object is constructed, so the native library is loaded before
    // attachBaseContext and onCreate.
    System.loadLibrary("GenX")
  }

  /**
   * Supplies WorkManager's configuration, with WorkManager's own logging limited to INFO and
   * above.
   */
  override val workManagerConfiguration: Configuration
    get() = Configuration.Builder()
        .setMinimumLoggingLevel(Log.INFO)
        .build()

  override fun attachBaseContext(base: Context) {
    // FS.init and MultiDex.install both receive the raw base context and run before
    // super.attachBaseContext.
    FS.init(this, base)
    MultiDex.install(base)
    super.attachBaseContext(base)
  }

  private inner class DelegateActivityLifecycleCallbacks : ActivityLifecycleCallbacks {
    /**
     * Lifecycle callbacks cannot suspend, so each emit runs in its own coroutine on the scope's
     * Default dispatcher.
     */
    private fun emitState(state: BentleyApplicationActivityLifecycleState) {
      launch(start = CoroutineStart.UNDISPATCHED) {
        activityStateFlow.emit(state)
      }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
      emitState(
          BentleyApplicationActivityLifecycleState.OnActivityCreated(
              activity = activity,
              savedInstanceState = savedInstanceState,
          ),
      )
    }

    override fun onActivityDestroyed(activity: Activity) {
      emitState(
          BentleyApplicationActivityLifecycleState.OnActivityDestroyed(
              activity = activity,
          ),
      )
    }

    override fun onActivityPaused(activity: Activity) {
      emitState(
          BentleyApplicationActivityLifecycleState.OnActivityPaused(
              activity = activity,
          ),
      )
    }

    override fun onActivityResumed(activity: Activity) {
      // The resumed activity becomes the one ActivityProvider exposes.
      ActivityProvider.setActivity(activity)
      emitState(
          BentleyApplicationActivityLifecycleState.OnActivityResumed(
              activity = activity,
          ),
      )
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
      emitState(
          BentleyApplicationActivityLifecycleState.OnActivitySaveInstanceState(
              activity = activity,
              outState = outState,
          ),
      )
    }

    override fun onActivityStarted(activity: Activity) {
      emitState(
          BentleyApplicationActivityLifecycleState.OnActivityStarted(
              activity = activity,
          ),
      )
    }

    override fun onActivityStopped(activity: Activity) {
      // When the stopped activity is the one exposed, clearing the reference makes
      // ActivityProvider.activity.get() return null until the next resume.
      if (ActivityProvider.activity.get() === activity) {
        ActivityProvider.activity.clear()
      }
      emitState(
          BentleyApplicationActivityLifecycleState.OnActivityStopped(
              activity = activity,
          ),
      )
    }
  }

  private fun configureLogSinks() {
    val deviceLogSink = DeviceLogSink()

    val applicationContext = applicationContext
    // The directory string comes from getLogDirectory and points under the app's cache directory.
    val logDirectory = getLogDirectory(applicationContext)

    val flavor = "release"

    // With the fixed flavor, the file sink prefix becomes mb_release.
    val prefix = "mb_" + flavor
    // Pruning waits 30 s (30 * 1000 ms) on the IO dispatcher, then passes a date one month before
    // now to deleteOlderThan on the log directory.
    launch(Dispatchers.IO) {
      delay(30 * 1000)

      val oneMonthAgo = nowOffsetDateTime.minusMonths(1).toDate()
      val logs = File(logDirectory)
      logs.deleteOlderThan(oneMonthAgo)
    }

    // Both the device sink and the file sink, which writes into logDirectory with the prefix, are
    // handed to L.setup.
    val logSinks = listOf(deviceLogSink, AppFileLogSink(this, logDirectory, prefix))

    L.setup(logSinks)
  }

  private fun setupLogging() {
    // Log sinks and verbose library logging are configured only when isProduction() returns false.
    if (!isProduction()) {
      configureLogSinks()
      Logging.config = Logging.Config(true, LogLevel.Debug, true)
      LCCLog.addLogger(LLogger(LogLevel.Verbose))
    }
  }

  override fun onCreate() {
    L.logDebug { "onCreate(): App started" }

    setupLogging()
    // Logging setup and crash handler installation both come before super.onCreate and before
    // everything else in this method.
    installCrashHandler()

    super.onCreate()
    ApplicationContextProvider.setContexts(
        applicationContext = applicationContext,
        baseContext = baseContext,
    )

    // RHMIAppManager starts on the IO dispatcher, so onCreate returns without waiting for it.
    launch(Dispatchers.IO) {
      RHMIAppManager.onApplicationStarted(
          context = this@BentleyApplication,
      )
    }

    // AppActivityLifecycleCallback is registered first, so for each event it is called before the
    // callbacks that emit states.
    registerActivityLifecycleCallbacks(AppActivityLifecycleCallback())
    registerActivityLifecycleCallbacks(lifecycleCallbacks)

    AnalyticsManager.onStart()
  }

  private fun installCrashHandler() {
    // The handler already held by FS is captured first, so the replacement can log the fatal error
    // and then forward to it. When that handler is null, the exception goes no further.
    val fullStoryDefaultHandler = FS.getDefaultUncaughtExceptionHandler()
    FS.setDefaultUncaughtExceptionHandler { t, e ->
      L.logError(e) { "☠☠☠ FATAL ☠☠☠" }

      fullStoryDefaultHandler?.uncaughtException(t, e)
    }
  }

  companion object {
    /**
     * The result ends in a slash, for example <cacheDir>/logs/.
     */
    fun getLogDirectory(applicationContext: Context) = "${applicationContext.cacheDir.absolutePath}/logs/"

    /**
     * These build flags are fixed values; setupLogging checks isProduction(), which is always
     * true.
     */
    fun isDebugBuild() = false

    fun isTestBuild() = false

    fun isStrictMode() = false

    fun isProduction() = true

    fun isStoreBuild() = true

    /**
     * This build serves all markets but China; no market gets a Harman head unit build, and it is
     * not the showroom demo build that offers only the demo.
     */
    const val isChina = false

    const val isHarmanEnabled = false

    const val isDemoMode = false

    /**
     * This build is not the European one: it fetches the account's S-PIN flag only in South Korea,
     * the one market of this build that the backend configuration gives the flag's service address.
     */
    fun isEuropeanBuild() = false

    fun isStrictVinFormat() = true

    fun isRestricted() = false

    fun isAppInfoHidden() = isStoreBuild()

    fun isWebRadioExcluded() = false

    /**
     * This is the full app, not the companion build: web radio stays in the remote list and the
     * SPIN hint follows the market alone.
     */
    fun isCompanionMode() = false

    /**
     * The companion object itself, for callers that read the flags through an instance.
     */
    val companionInstance: Companion
      get() = this

    fun shouldRebuildPoiSyncTable() = false

    /**
     * Sign-in goes through the identity kit, so its terms and privacy policy are listed too.
     */
    const val isIdkBuild = true

    /**
     * The POI detail card's address may take two lines; there is no compact layout.
     */
    const val isCompact = false

    /**
     * The UK texts of the legal documents are shown while the selected market is the UK.
     */
    val isUkMarket: Boolean
      get() = MarketRegionManager.getCountryCode() == Locale.UK.country

    val isTablet: Boolean
      get() = ApplicationContextProvider.applicationContext.resources.configuration.smallestScreenWidthDp >= 600

    /**
     * Whether this is the build for the Yandex store, whose copyright text adds the ICP number; it
     * is not.
     */
    const val Yandex = false

    /**
     * True while the app talks to the real backend's live stage; the mock server detection on the
     * login screen is offered otherwise.
     */
    val isLiveBackend: Boolean
      get() = !Preferences.Debug.backendMode.value.isMock &&
          Preferences.Debug.msgBackend.value == BackendEnvironment.LIVE

    /**
     * True when the app runs on a Firebase Test Lab device, which sets this system setting.
     */
    val isTestLab: Boolean
      get() = Settings.System.getString(
          ApplicationContextProvider.applicationContext.contentResolver, "firebase.test.lab") == "true"

    /**
     * There is one subtype per ActivityLifecycleCallbacks method, each carrying the activity and
     * any Bundle passed to that callback.
     */
    sealed class BentleyApplicationActivityLifecycleState {
      class OnActivityCreated(
          val activity: Activity,
          val savedInstanceState: Bundle?,
      ) : BentleyApplicationActivityLifecycleState()

      class OnActivityDestroyed(
          val activity: Activity,
      ) : BentleyApplicationActivityLifecycleState()

      class OnActivityPaused(
          val activity: Activity,
      ) : BentleyApplicationActivityLifecycleState()

      class OnActivityResumed(
          val activity: Activity,
      ) : BentleyApplicationActivityLifecycleState()

      class OnActivitySaveInstanceState(
          val activity: Activity,
          val outState: Bundle,
      ) : BentleyApplicationActivityLifecycleState()

      class OnActivityStarted(
          val activity: Activity,
      ) : BentleyApplicationActivityLifecycleState()

      class OnActivityStopped(
          val activity: Activity,
      ) : BentleyApplicationActivityLifecycleState()
    }
  }
}
