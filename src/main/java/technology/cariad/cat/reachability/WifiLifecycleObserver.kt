/*
 * Observes the process lifecycle and, on pause, stop, destroy and resume, logs the event and asks
 * WifiManager.updateWifiTracking to re-evaluate tracking for the new lifecycle state.
 * WifiTrackingToggle creates it, stores it in WifiManager.lifecycleObserver and adds it to
 * ProcessLifecycleOwner; create and start events are not overridden, so they never change
 * tracking.
 */
package technology.cariad.cat.reachability

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse

/**
 * Handles becoming active/inactive due to lifecycle changes.
 *
 * @param[context] The [Context] to be used while resolving Wi-Fi data.
 */
internal class WifiLifecycleObserver(
    private val context: Context
) : DefaultLifecycleObserver {

    /**
     * The registry has already moved to DESTROYED when this runs, so that is the state passed on.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        LCCLog.log(
            LogMessage(
                "Reachability",
                LogLevel.Debug,
                { "lifecycleObserver: App has been DESTROYED" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )

        WifiManager.updateWifiTracking(
            context = context,
            lifecycleState = owner.lifecycle.currentState
        )
    }

    /**
     * During onPause the owner's state is already STARTED, the target state of ON_PAUSE, and that
     * state decides tracking.
     */
    override fun onPause(owner: LifecycleOwner) {
        LCCLog.log(
            LogMessage(
                "Reachability",
                LogLevel.Verbose,
                { "lifecycleObserver: App has PAUSED" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )

        WifiManager.updateWifiTracking(
            context = context,
            lifecycleState = owner.lifecycle.currentState
        )
    }

    override fun onResume(owner: LifecycleOwner) {
        LCCLog.log(
            LogMessage(
                "Reachability",
                LogLevel.Verbose,
                { "setWifiTrackingEnabled(): App has RESUMED" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )

        // RESUMED is passed explicitly here, while the other callbacks read the owner's current
        // state.
        WifiManager.updateWifiTracking(
            context = context,
            lifecycleState = Lifecycle.State.RESUMED
        )
    }

    override fun onStop(owner: LifecycleOwner) {
        LCCLog.log(
            LogMessage(
                "Reachability",
                LogLevel.Debug,
                { "lifecycleObserver: App has been STOPPED" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )

        // The state passed here is CREATED, the target state of ON_STOP.
        WifiManager.updateWifiTracking(
            context = context,
            lifecycleState = owner.lifecycle.currentState
        )
    }
}
