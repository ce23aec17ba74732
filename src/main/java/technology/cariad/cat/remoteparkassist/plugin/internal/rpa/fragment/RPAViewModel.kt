/*
 * Defines what a parking-assist screen uses to drive one session. Read-only StateFlows tell the
 * screen what to show, startRPA and the two stop methods manage the single session, and the other
 * methods pass lifecycle, touch and display measurements into it. Display sizing needs two calls
 * in order: updateDisplayMetrics supplies the density that updateDisplayCalculationInDp later
 * divides by.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.rpa.fragment

import android.util.DisplayMetrics
import android.util.Size
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import technology.cariad.cat.genx.VehicleAntenna
import technology.cariad.cat.genx.VehicleAntennaTransport
import technology.cariad.cat.remoteparkassist.plugin.BackgroundSceneConfig
import technology.cariad.cat.remoteparkassist.plugin.RPAConfiguration
import technology.cariad.cat.remoteparkassist.plugin.RPAScreenCreator
import technology.cariad.cat.remoteparkassist.plugin.config.RPAStarterConfiguration
import technology.cariad.cat.remoteparkassist.plugin.util.DeviceDisplaySize
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.Dispatcher
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.Lifecycle
import technology.cariad.cat.remoteparkassistcoremeb.rpa.navigation.NavigationDelegate

internal interface RPAViewModel {

    val backgroundSceneConfig: StateFlow<BackgroundSceneConfig?>
    val customScreenCreator: StateFlow<RPAScreenCreator?>
    val showTouchPositionGrid: StateFlow<Boolean>
    val isAnyRPARunning: StateFlow<Boolean>
    val isRPADisplayedPartially: StateFlow<Boolean>

    /**
     * Reports a refused start through the returned Result rather than by throwing, and hands
     * onRPAFinish and onReadyForMDK on to the started session.
     */
    fun startRPA(
        rpaConfiguration: RPAConfiguration,
        rpaStarterConfiguration: RPAStarterConfiguration,
        bleTransport: VehicleAntennaTransport,
        vehicleAntenna: VehicleAntenna.Outer,
        supervisorJob: Job?,
        ioDispatcher: CoroutineDispatcher,
        rpaDispatcher: Dispatcher?,
        navigationDelegate: NavigationDelegate,
        onRPAFinish: () -> Unit,
        onReadyForMDK: (Boolean) -> Unit
    ): Result<Unit>

    fun stopRPAImmediately()

    /**
     * This overload stops only a session whose vin matches, while the plain overload stops
     * whatever session is running.
     */
    fun stopRPAImmediately(vin: String)

    fun onLifecycleChanged(lifecycle: Lifecycle)

    fun onTouchPositionChanged(
        xPositionPx: Float,
        yPositionPx: Float,
        deviceDisplayWidthPx: Float,
        deviceDisplayHeightPx: Float,
        multiTouchCount: Short,
        touchEnded: Boolean
    )

    fun updateDisplayMetrics(metrics: DisplayMetrics)
    fun updateDisplayCalculationInDp(
        rpaViewSize: Size,
        deviceDisplaySize: DeviceDisplaySize,
        isInMultiWindowMode: Boolean
    )
}
