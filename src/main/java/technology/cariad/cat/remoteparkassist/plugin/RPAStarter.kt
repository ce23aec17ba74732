/*
 * Starts the park-assist flow for one vehicle and reports whether it can be started. The status
 * follows the car's advertisement over Bluetooth: unreachable while the car cannot be connected,
 * disabled for a reason on the phone (permissions, Bluetooth), otherwise reachable with the mode
 * the car advertises; only a car ready for a maneuver can be started.
 */
package technology.cariad.cat.remoteparkassist.plugin

import java.io.Closeable
import kotlinx.coroutines.flow.StateFlow
import technology.cariad.cat.genx.Car2PhoneMode
import technology.cariad.cat.remoteparkassistcoremeb.RemoteParkAssist
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.CarAdvertisementMode

interface RPAStarter : Closeable {

    val status: StateFlow<RPAStatus>

    /** Starts the flow in a fragment (returned on success) and calls onRPAFinish when it ends. */
    @Deprecated(message = "Fragment based start is deprecated.")
    fun start(onRPAFinish: () -> Unit): Result<Any>

    sealed class RPAStatus {
        open val canStartRPA: Boolean get() = false

        data object Unreachable : RPAStatus()

        data object Invalid : RPAStatus()

        data class Disabled(val reason: Reason) : RPAStatus() {
            enum class Reason { MISSING_PERMISSIONS, BLUETOOTH_DISABLED }
        }

        data class Reachable(val carAdvertisementMode: CarAdvertisementMode, val lamVersion: Int?) : RPAStatus() {
            override val canStartRPA: Boolean get() = carAdvertisementMode.isCarReadyForRPA
        }

        companion object {
            fun from(car2PhoneMode: Car2PhoneMode, isConnectable: Boolean, reason: Disabled.Reason?, lamVersion: Int?): RPAStatus =
                when {
                    reason != null -> Disabled(reason)
                    !isConnectable -> Unreachable
                    else -> Reachable(RemoteParkAssist.carAdvertisementMode(car2PhoneMode.rawValue), lamVersion)
                }
        }
    }
}
