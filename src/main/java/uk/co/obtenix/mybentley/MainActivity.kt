/*
 * Hosts the app's root screen and passes incoming intents and permission results into it. On
 * creation it places a RootFragment in the root container and starts a process-wide lifecycle
 * observer that reports foreground and background changes to AnalyticsManager. It also warms up
 * WebView and registers a FullStory status listener that only logs. Each resume hands the current
 * intent to handleIntent, which cancels the notification the intent names and passes the intent to
 * the root fragment once per intent object. onNewIntent swaps in the new intent so the next resume
 * sees it, and onDestroy unregisters the FullStory listener.
 */
package uk.co.obtenix.mybentley

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.webkit.WebView
import androidx.activity.enableEdgeToEdge
import androidx.core.graphics.drawable.toDrawable
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.fullstory.DefaultFSStatusListener
import com.fullstory.FS
import com.fullstory.FSReason
import com.fullstory.FSSessionData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import technology.cariad.cat.logger.L
import technology.cariad.cat.rhmi.appkit.RhmiAppsManager
import uk.co.obtenix.mybentley.analytics.AnalyticsManager
import uk.co.obtenix.mybentley.analytics.fragmentTag
import uk.co.obtenix.mybentley.appdistribution.InAppUpdatingManager
import uk.co.obtenix.mybentley.common.domain.AppIntent
import uk.co.obtenix.mybentley.rhmi.RHMIAppManager
import uk.co.obtenix.mybentley.root.RootFragment
import uk.co.obtenix.mybentley.root.RootViewModel
import uk.co.obtenix.mybentley.util.kotlin.getNotificationManager
import uk.co.obtenix.mybentley.util.permissions.PermissionManager

class MainActivity : AppActivity() {
    companion object {
        private fun foregroundLog() = "appLifecycleCallback: App is in foreground = true"
        private fun backgroundLog() = "appLifecycleCallback: App is in foreground = false"
        private fun resumeLog() = "Performance - MainActivity.onResume: App running"
        /**
         * Lets companion-level code reach the private handleIntent; it is called from the
         * coroutine started in onResume.
         */
        private fun dispatchIntent(mainActivity: MainActivity) {
            mainActivity.handleIntent()
        }

        /**
         * Builds a PendingIntent that opens this activity through AppIntent; notificationId is
         * optional and defaults to null.
         */
        fun createPendingIntent(
            context: Context,
            appIntent: AppIntent,
            notificationId: Int? = null
        ): PendingIntent =
            appIntent.createPendingIntent(context, MainActivity::class.java, notificationId)

        /**
         * Observed through ProcessLifecycleOwner, so ON_RESUME and ON_PAUSE here mean the whole
         * app entering or leaving the foreground, not this activity alone; all other events are
         * ignored.
         */
        private fun onAppLifecycleEvent(
            mainActivity: MainActivity,
            source: LifecycleOwner,
            event: Lifecycle.Event,
        ) =
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    AnalyticsManager.applicationWasResumed(mainActivity)
                    L.logDebug { foregroundLog() }
                }

                Lifecycle.Event.ON_PAUSE -> {
                    AnalyticsManager.applicationWasPaused(mainActivity)
                    L.logDebug { backgroundLog() }
                }

                else -> {
                    // do nothing
                }
            }
    }

    private lateinit var rootFragment: RootFragment
    /**
     * One listener instance is kept so that the object registered in onCreate is the same one
     * unregistered in onDestroy.
     */
    private val fsStatusListener = FSStatusListener()

    private val lifecycleObserver = LifecycleEventObserver { source, event ->
        onAppLifecycleEvent(this, source, event)
    }

    /**
     * The last intent handed to the root fragment; handleIntent compares against it so that a
     * repeated onResume with an unchanged intent does nothing.
     */
    private var lastIntent: Intent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null rather than savedInstanceState means the framework restores no earlier
        // fragments, so the root fragment added below is the only one the container gets.
        super.onCreate(null)

        installSplashScreen()
        setContentView(R.layout.activity_main)
        enableEdgeToEdge()

        rootFragment = RootFragment.newInstance(RootViewModel())
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(
            R.id.root_container,
            rootFragment, rootFragment.fragmentTag()
        )
        transaction.commit()
        setShowGemFragmentListener(rootFragment.gemListener)

        // Runs queued fragment transactions now, so the root fragment is in place before onResume
        // passes it an intent.
        supportFragmentManager.executePendingTransactions()

        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)

        InAppUpdatingManager.checkForUpdates()

        preloadWebView()

        FS.registerStatusListener(fsStatusListener)
    }

    /**
     * Creating and discarding a WebView makes the system load the WebView implementation during
     * startup; a RuntimeException from a broken WebView is swallowed so that startup continues.
     */
    private fun preloadWebView() {
        try {
            WebView(this)
        } catch (e: RuntimeException) {
            // Covers a potential exception broken WebView
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ProcessLifecycleOwner.get().lifecycle.removeObserver(lifecycleObserver)
        FS.unregisterStatusListener(fsStatusListener)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces getIntent, so the onResume that follows hands this new intent to handleIntent
        // instead of the old one.
        setIntent(intent)
    }

    // Replaces the window background with plain white
    fun releaseBackgroundImage(): Job = lifecycleScope.launch(Dispatchers.Main) {
        // Launched in lifecycleScope, so it is dropped if the activity is destroyed first; the
        // returned Job lets a caller wait for it or cancel it.
        window.setBackgroundDrawable(Color.WHITE.toDrawable())
    }

    override fun onResume() {
        super.onResume()
        L.logDebug { resumeLog() }
        // This work runs in a coroutine and so happens after onResume returns; permission state is
        // refreshed before the intent is dispatched, and the RHMI managers receive this activity
        // last.
        lifecycleScope.launch(Dispatchers.Main) {
            PermissionManager.onActivityResumed()
            dispatchIntent(this@MainActivity)

            RHMIAppManager.onMainActivityCreated(this@MainActivity)
            RhmiAppsManager.setShouldAlwaysRunInForeground(this@MainActivity, true)
        }
    }

    private fun handleIntent() {
        intent?.let { intent ->
            if (intent != lastIntent) {
                // Cancel the notification whose id the intent carries
                val notificationId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getSerializableExtra(
                        "extra_key_id",
                        Int::class.javaObjectType,
                    )
                } else {
                    @Suppress("DEPRECATION")
                    intent.getSerializableExtra("extra_key_id") as? Int
                }
                notificationId
                    ?.let { applicationContext?.getNotificationManager()?.cancel(it) }

                rootFragment.handlePendingIntent(intent)
                // Recorded only after the fragment has the intent, so a later resume with the same
                // intent object skips both the cancel and the hand-off.
                lastIntent = intent
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only results for request code 1 reach PermissionManager; all others stop at the
        // superclass call.
        if (requestCode == 1) {
            PermissionManager.onRequestPermissionsResult(permissions.toList(), grantResults)
        }
    }

    /**
     * Writes every FullStory status callback to the log at info level and does nothing else; each
     * message includes the reason code and text, or the session URL.
     */
    private class FSStatusListener : DefaultFSStatusListener() {
        companion object {
            private fun disabledMessage(reason: FSReason) =
                "FullStory disabled (${reason.code}): ${reason.message}"

            private fun errorMessage(reason: FSReason) =
                "FullStory Error (${reason.code}): ${reason.message}"

            private fun sessionMessage(sessionData: FSSessionData) =
                "FullStory onSession, session URL: ${sessionData.currentSessionURL}"

            private fun sessionDisabledMessage(reason: FSReason) =
                "FullStory Session disabled (${reason.code}): ${reason.message}"
        }

        override fun onFSDisabled(reason: FSReason) {
            L.logInfo { disabledMessage(reason) }
        }

        override fun onFSError(error: FSReason) {
            L.logInfo { errorMessage(error) }
        }

        override fun onSession(sessionData: FSSessionData) {
            L.logInfo { sessionMessage(sessionData) }
        }

        override fun onSessionDisabled(reason: FSReason) {
            L.logInfo { sessionDisabledMessage(reason) }
        }
    }
}
