/*
 * Translates beacon scanner broadcasts into this library's own range broadcasts. onReceive maps
 * the scanner's found or lost action to ACTION_BEACON_IN_RANGE or ACTION_BEACON_OUT_OF_RANGE and
 * copies the Beacon extra across. It rebroadcasts under a package-scoped permission only while the
 * app process is not resumed. Unknown actions are logged and dropped.
 */
package technology.cariad.cat.genx

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import technology.cariad.cat.beaconscanner.Beacon
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn

/**
 * Receiver for detected and lost beacons
 */
class VehicleManagerBeaconReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Verbose,
                { "onReceive(): Action = ${intent.action}" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )

        // All three stay null unless a known action matches, and a non-null broadcastDataAction is
        // what gates the rebroadcast below.
        var broadcastDataAction: String? = null
        var broadcastDataActionForState: String? = null
        var broadcastDataActionForStateIdentifier: String? = null

        when (intent.action) {
            "technology.cariad.cat.beaconscanner.action.BEACON_FOUND" -> {
                broadcastDataAction = VehicleManager.ACTION_BEACON_IN_RANGE
                broadcastDataActionForState = "Found"
                broadcastDataActionForStateIdentifier = "BEACON_IN_RANGE"
            }

            "technology.cariad.cat.beaconscanner.action.BEACON_LOST" -> {
                broadcastDataAction = VehicleManager.ACTION_BEACON_OUT_OF_RANGE
                broadcastDataActionForState = "Lost"
                broadcastDataActionForStateIdentifier = "BEACON_OUT_OF_RANGE"
            }

            else -> { logWarn("GenX", null) { "onReceive(): Received unknown action: '${intent.action}' -> Ignore" } }
        }

        if (broadcastDataAction != null) {
            // Android 13 (TIRAMISU) added the typed getParcelableExtra overload, and older
            // releases only have the deprecated generic one. If the extra is absent, realTime is
            // null and is still put on the outgoing intent.
            val realTime = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra("EXTRA_BEACON", Beacon::class.java)
            } else {
                @Suppress("DEPRECATION") intent.getParcelableExtra<Beacon>("EXTRA_BEACON")
            }

            val sendBeaconRangeIntent = Intent(broadcastDataAction)
            // The key written here is the value INTENT_EXTRAS_BEACON returns, EXTRA_BEACON, which
            // is the same literal read above. Listeners should read the beacon back with that
            // constant.
            sendBeaconRangeIntent.putExtra(VehicleManager.INTENT_EXTRAS_BEACON, realTime)
            // While the app process is resumed, nothing is sent. In any other state, such as
            // created or started, the event is rebroadcast.
            if (ProcessLifecycleOwner.get().lifecycle.currentState != Lifecycle.State.RESUMED) {
                LCCLog.log(
                    LogMessage(
                        "GenX",
                        LogLevel.Debug,
                        { "onReceive(): $broadcastDataActionForState beacon = $realTime. -> Sending the '$broadcastDataActionForStateIdentifier' broadcast." },
                        null,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name
                    )
                )
                // Only receivers holding the permission built from the app's own package name
                // receive this, e.g. com.example.app.genx.permission.BEACON_RANGING.
                context.sendBroadcast(
                    sendBeaconRangeIntent,
                    "${context.packageName}.genx.permission.BEACON_RANGING"
                )
            } else {
                LCCLog.log(
                    LogMessage(
                        "GenX",
                        LogLevel.Verbose,
                        { "onReceive(): $broadcastDataActionForState beacon = $realTime. -> App is active -> Do not send $broadcastDataActionForStateIdentifier broadcast." },
                        null,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name
                    )
                )
            }
        }
    }
}
