/*
 * Connects a fragment's UI to the one shared RemoteParkAssist instance held by RPARunningManager.
 * Every exposed StateFlow is derived in viewModelScope from RPARunningManager.instanceFlow, so it
 * changes whenever an instance is registered or cleared. startRPA builds a dispatcher,
 * communicator and core, starts navigation and then registers the instance; both stop methods
 * clear it by replacing it with null. Touch and lifecycle events go to whichever core is current
 * at call time. updateDisplayMetrics must be called before updateDisplayCalculationInDp, otherwise
 * the calculation does nothing.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.rpa.fragment

import android.util.DisplayMetrics
import android.util.Size
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.math.abs
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import technology.cariad.cat.genx.VehicleAntenna
import technology.cariad.cat.genx.VehicleAntennaTransport
import technology.cariad.cat.genx.vin
import technology.cariad.cat.remoteparkassist.plugin.BackgroundSceneConfig
import technology.cariad.cat.remoteparkassist.plugin.RPAConfiguration
import technology.cariad.cat.remoteparkassist.plugin.RPARunningManager
import technology.cariad.cat.remoteparkassist.plugin.RPAScreenCreator
import technology.cariad.cat.remoteparkassist.plugin.RPAStarterResult
import technology.cariad.cat.remoteparkassist.plugin.VehiclePlatform
import technology.cariad.cat.remoteparkassist.plugin.config.RPAStarterConfiguration
import technology.cariad.cat.remoteparkassist.plugin.internal.rpa.model.RemoteParkAssistInstance
import technology.cariad.cat.remoteparkassist.plugin.internal.rpa.util.RPACommunicator
import technology.cariad.cat.remoteparkassist.plugin.internal.rpa.util.RPADispatcher
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logDebug
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logError
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logInfo
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logWarn
import technology.cariad.cat.remoteparkassist.plugin.internal.util.RPACoreLogging
import technology.cariad.cat.remoteparkassist.plugin.util.DeviceDisplaySize
import technology.cariad.cat.remoteparkassistcoremeb.RemoteParkAssist
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.DebugConfig
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.RemoteParkAssistDependencies
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.TrajectoryConfig
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.Dispatcher
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.Lifecycle
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.VehicleDimensions
import technology.cariad.cat.remoteparkassistcoremeb.rpa.navigation.NavigationDelegate

/**
 * This RPAViewModel serves as central point to access the running RPA.
 *
 * This implementation is specific for a shared internal [RemoteParkAssist] held by [RPARunningManager].
 *
 * A running RPA can only be stopped by its vin or in general.
 */
internal class LegacyRPAViewModelForFragmentOnly : ViewModel(), RPAViewModel {

    /**
     * AREA_ASSUMPTION is a fraction of the device height allowed as vertical mismatch, and
     * SIZE_ASSUMPTION is the dp tolerance for horizontal mismatch, both used in
     * updateDisplayCalculationInDp.
     */
    companion object {
        private const val AREA_ASSUMPTION: Float = 0.2f
        private const val SIZE_ASSUMPTION: Int = 2
    }

    /**
     * Starts false and is written only by updateDisplayCalculationInDp.
     */
    private val rpaPartlyDisplayed = MutableStateFlow(false)
    private val partlyDisplayedState = rpaPartlyDisplayed.asStateFlow()

    /**
     * True exactly while instanceFlow holds a non-null instance, so it turns false once a stop
     * method or the navigation finish callback clears the manager.
     */
    private val anyRpaRunning: StateFlow<Boolean> = RPARunningManager
        .instanceFlow
        .deriveStateFlow(viewModelScope) { instance ->
            logDebug {
                "RPA isRunning = $instance"
            }
            instance != null
        }

    /**
     * Null until updateDisplayMetrics is first called, and while null updateDisplayCalculationInDp
     * returns without computing anything.
     */
    private val displayMetrics = MutableStateFlow<DisplayMetrics?>(null)

    /**
     * True unless the running instance's configuration sets disableSplitScreenCheck, and also true
     * when no instance is running. It decides whether a partial display is published or reported
     * as an error.
     */
    private val touchGridHiddenState: StateFlow<Boolean> =
        RPARunningManager.instanceFlow
            .deriveStateFlow(viewModelScope) { instance ->
                !(instance?.rpaConfiguration?.disableSplitScreenCheck ?: false)
            }

    /**
     * False when no instance is running or the configuration does not enable the grid.
     */
    override val showTouchPositionGrid: StateFlow<Boolean> = RPARunningManager
        .instanceFlow
        .deriveStateFlow(viewModelScope) { instance ->
            instance?.rpaConfiguration?.showTouchPositionGrid ?: false
        }

    override val isAnyRPARunning: StateFlow<Boolean>
        get() = anyRpaRunning

    @Suppress("unused")
    override val isRPADisplayedPartially: StateFlow<Boolean>
        get() = partlyDisplayedState

    /**
     * Null when no instance is running or no custom creator was configured.
     */
    override val customScreenCreator: StateFlow<RPAScreenCreator?> = RPARunningManager
        .instanceFlow
        .deriveStateFlow(viewModelScope) { instance ->
            instance?.rpaConfiguration?.customScreenCreator
        }

    /**
     * Null when no instance is running or the starter configuration has no background scene. The
     * same null check also selects BLE use in createRemoteParkAssistInstance.
     */
    override val backgroundSceneConfig: StateFlow<BackgroundSceneConfig?> = RPARunningManager
        .instanceFlow
        .deriveStateFlow(viewModelScope) { instance ->
            instance?.rpaStarterConfiguration?.backgroundSceneConfig
        }

    /**
     * Passes the raw pixel coordinates and display size through unchanged to the current core.
     * When no core exists, the event is logged as a warning and dropped.
     */
    override fun onTouchPositionChanged(
        xPositionPx: Float,
        yPositionPx: Float,
        deviceDisplayWidthPx: Float,
        deviceDisplayHeightPx: Float,
        multiTouchCount: Short,
        touchEnded: Boolean
    ) {
        // The manager is read once, so the null check and the call below use the same reference.
        val runningRpa = RPARunningManager.remoteParkAssist
        if (runningRpa == null) {
            logWarn {
                "onTouchPositionChanged(): xPositionPx = $xPositionPx, yPositionPx = $yPositionPx, touchEnded = $touchEnded failed! rpaCore is null!"
            }
        } else {
            runningRpa.touchPositionListening.touchPositionChanged(
                xPositionPx,
                yPositionPx,
                deviceDisplayWidthPx,
                deviceDisplayHeightPx,
                multiTouchCount,
                touchEnded
            )
        }
    }

    /**
     * When no core is running the lifecycle change is only logged. There is no queue, so the event
     * is not replayed for a core that starts later.
     */
    override fun onLifecycleChanged(lifecycle: Lifecycle) {
        val runningRpa = RPARunningManager.remoteParkAssist
        if (runningRpa == null) {
            logWarn {
                "onLifecycleChanged(): lifecycle = $lifecycle failed! rpaCore is null!"
            }
        } else {
            logDebug {
                "onLifecycleChanged(): lifecycle = $lifecycle, runningRPACore = ${RPARunningManager.remoteParkAssist}"
            }
            runningRpa.lifecycleListening.lifecycleChanged(lifecycle)
        }
    }

    override fun startRPA(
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
    ): Result<Unit> {
        logInfo {
            "startRPA(): RPA is starting..."
        }

        // Only one instance may be registered at a time, so a second start returns AlreadyStarted
        // without building anything.
        if (RPARunningManager.isRunning) {
            logWarn {
                "startRPA(): failed. An RPA is already running: '${RPARunningManager.instanceFlow.value}', could not start another RPA instance!"
            }

            return Result.failure(RPAStarterResult.Error.AlreadyStarted)
        }

        // Used only to log how long the start took.
        val startTime = System.currentTimeMillis()
        val newRpaInstance = createRemoteParkAssistInstance(
            rpaConfiguration = rpaConfiguration,
            rpaStarterConfiguration = rpaStarterConfiguration,
            bleTransport = bleTransport,
            vehicleAntenna = vehicleAntenna,
            supervisorJob = supervisorJob,
            ioDispatcher = ioDispatcher,
            rpaDispatcher = rpaDispatcher,
            onRPAFinish = onRPAFinish,
            onReadyForMDK = onReadyForMDK
        )

        // Navigation is started before the instance is registered, so the derived flows first see
        // the instance once its core is already navigating.
        newRpaInstance
            .rpaCore
            .startNavigation(navigationDelegate, {
                newRpaInstance.logInfo { "onFinish()" }
                // Clearing the manager here makes isAnyRPARunning and the other derived flows fall
                // back to their no-instance values.
                RPARunningManager.replaceInstance(null)
            }, onReadyForMDK)
        // Replaces the previous registration. The isRunning check above means the previous value
        // was null at that point.
        RPARunningManager.replaceInstance(newRpaInstance)

        logInfo {
            "startRPA(): RPA start took ${System.currentTimeMillis() - startTime}ms to start."
        }
        return Result.success(Unit)
    }

    /**
     * Stops only if the running instance's vin equals the given vin. With no instance, instanceVin
     * is null, so any vin is skipped. For example, if "A" is running, a call with "B" does
     * nothing.
     */
    override fun stopRPAImmediately(vin: String) {
        val instanceToStop = RPARunningManager.instanceFlow.value
        logInfo {
            "stopRPAImmediately(): vin = $vin, currentRPAInstance = $instanceToStop"
        }

        val instanceVin = instanceToStop?.vin
        if (vin != instanceVin) {
            logDebug {
                "stopRPAImmediately(): for vin = $vin skipped! No RPA instance is currently running for this vin!"
            }
            return
        }
        RPARunningManager.replaceInstance(null)
    }

    /**
     * Stops whatever instance is registered, and only logs when none is.
     */
    override fun stopRPAImmediately() {
        val instanceToStop = RPARunningManager.instanceFlow.value
        logInfo {
            "stopRPAImmediately(): currentRPAInstance = $instanceToStop"
        }
        if (instanceToStop == null) {
            logDebug {
                "stopRPAImmediately(): skipped! No RPA instance is currently running!"
            }
            return
        }
        RPARunningManager.replaceInstance(null)
    }

    override fun updateDisplayMetrics(metrics: DisplayMetrics) {
        displayMetrics.update { metrics }
    }

    /**
     * Converts the view and display sizes to dp and decides whether the RPA view covers only part
     * of the screen.
     */
    override fun updateDisplayCalculationInDp(
        rpaViewSize: Size,
        deviceDisplaySize: DeviceDisplaySize,
        isInMultiWindowMode: Boolean
    ) {
        // without known display metrics no calculation is possible
        val density = displayMetrics.value?.density ?: return

        // Divides a pixel count by the display density, which gives the dp values used below
        // despite the name.
        fun Int.toPx(): Float = this.div(density)

        // The system bar heights are added to the view height so that it can be compared with the
        // full display height.
        val rpaViewHeightDp = (rpaViewSize.height
                + deviceDisplaySize.statusBarHeightPx
                + deviceDisplaySize.navigationBarHeightPx).toPx()
        val rpaViewWidthDp = rpaViewSize.width.toPx()
        val deviceHeightDp = deviceDisplaySize.displayHeightPx.toPx()
        val deviceWidthDp = deviceDisplaySize.displayWidthPx.toPx()
        val verticalDiffDp = abs(deviceHeightDp - rpaViewHeightDp)
        val horizontalDiffDp = abs(deviceWidthDp - rpaViewWidthDp)
        val statusBarHeightDp = deviceDisplaySize.statusBarHeightPx.toPx()
        val navigationBarHeightDp = deviceDisplaySize.navigationBarHeightPx.toPx()

        // Worked example with density 2 and a 1080x2200 px display: the device height is 1100 dp,
        // so the allowed vertical difference is 220 dp. A 1400 px view plus 100 px of status bar
        // and 100 px of navigation bar gives 800 dp, a 300 dp difference, so the view counts as
        // partial. A width difference over 2 dp, or multi-window mode, alone also makes it
        // partial.
        val isPartlyDisplayed = verticalDiffDp > (deviceHeightDp * AREA_ASSUMPTION) ||
                horizontalDiffDp > SIZE_ASSUMPTION ||
                isInMultiWindowMode

        val logMessage =
            "updateDisplayCalculationInDp(): is RPA displayed just partly: $isPartlyDisplayed" +
                    "\nDeviceDisplay: [WidthDp: $deviceWidthDp, HeightDp: $deviceHeightDp]" +
                    "\nRPAView: [WidthDp: $rpaViewWidthDp, HeightDp: $rpaViewHeightDp]" +
                    "\nSystemBars: [StatusBarHeightDp: $statusBarHeightDp, " +
                    "NavigationBarHeightDp: $navigationBarHeightDp]" +
                    "\nisInMultiWindowMode: $isInMultiWindowMode"

        // A partial display is logged as an error only when the split-screen check is active.
        // Otherwise it is only a warning.
        if (isPartlyDisplayed && touchGridHiddenState.value) {
            logError { logMessage }
        } else if (isPartlyDisplayed) {
            logWarn { logMessage }
        } else {
            logDebug { logMessage }
        }
        // The previous value is ignored. When the split-screen check is disabled, false is always
        // published, whatever the measurement shows.
        rpaPartlyDisplayed.update { previousValue ->
            if (touchGridHiddenState.value) {
                isPartlyDisplayed
            } else {
                false
            }
        }
    }

    private fun createRemoteParkAssistInstance(
        rpaConfiguration: RPAConfiguration,
        rpaStarterConfiguration: RPAStarterConfiguration,
        bleTransport: VehicleAntennaTransport,
        vehicleAntenna: VehicleAntenna.Outer,
        supervisorJob: Job?,
        ioDispatcher: CoroutineDispatcher,
        rpaDispatcher: Dispatcher?,
        onRPAFinish: () -> Unit,
        onReadyForMDK: (Boolean) -> Unit
    ): RemoteParkAssistInstance {

        // Falls back to a new RPADispatcher when the caller passes none. The same dispatcher goes
        // to the communicator, the core dependencies and the instance.
        val finalDispatcher: Dispatcher = rpaDispatcher ?: RPADispatcher()

        // Trajectory messages are disabled when there is no background scene configuration.
        val supportC2P = rpaStarterConfiguration.backgroundSceneConfig == null
        val rpaCommunicator = RPACommunicator(
            vehicleAntenna = vehicleAntenna,
            bleTransport = bleTransport,
            disableTrajectoryMessages = supportC2P,
            supervisorJob = supervisorJob,
            ioDispatcher = ioDispatcher,
            rpaDispatcher = finalDispatcher
        )
        // The core is created with the communicator as its vehicle interface, so the communicator
        // must exist first.
        val runningRPACore = createRemoteParkAssist(
            rpaConfiguration = rpaConfiguration,
            rpaStarterConfiguration = rpaStarterConfiguration,
            rpaCommunicator = rpaCommunicator,
            rpaDispatcher = finalDispatcher
        )

        // The vin stored here is what the vin-specific stopRPAImmediately compares against.
        return RemoteParkAssistInstance(
            vin = vehicleAntenna.vin,
            rpaCore = runningRPACore,
            rpaConfiguration = rpaConfiguration,
            rpaStarterConfiguration = rpaStarterConfiguration,
            rpaCommunicator = rpaCommunicator,
            rpaDispatcher = finalDispatcher,
            onRPAFinish = onRPAFinish,
            onReadyForMDK = onReadyForMDK
        )
    }

    private fun createRemoteParkAssist(
        rpaConfiguration: RPAConfiguration,
        rpaStarterConfiguration: RPAStarterConfiguration,
        rpaCommunicator: RPACommunicator,
        rpaDispatcher: Dispatcher
    ): RemoteParkAssist {
        // Window closing is allowed only if the starter configuration supports it.
        val rpaDependencies = RemoteParkAssistDependencies(
            dispatcher = rpaDispatcher,
            logger = RPACoreLogging(),
            isClosingWindowsSupported = rpaStarterConfiguration.isClosingWindowsSupported
        )
        val rpaDebugConfig = DebugConfig()
        // The default trajectory configuration is overridden with a discretization step of 0.5 m.
        // Vehicle dimensions come from the background scene when one is configured, otherwise
        // VehicleDimensions.getDefault().
        val genericTrajectoryConfig = TrajectoryConfig.createDefault().copy(
            discretizeStepInMeters = 0.5,
            // use given vehicle dimensions from backgroundSceneConfig, if available
            vehicleDimensions = (rpaStarterConfiguration.backgroundSceneConfig?.vehicleDimensions ?: VehicleDimensions.getDefault())
        )
        // Each configured platform is translated to the core's platform type and keeps its order.
        val enabledPlatforms = rpaConfiguration.enabledVehiclePlatforms.map { enabledPlatform ->
            VehiclePlatform.getPiloPaVersion(enabledPlatform)
        }
        val createdRpaCore = RemoteParkAssist(
            p2CCommunicating = rpaCommunicator,
            dependencies = rpaDependencies,
            trajectoryConfig = genericTrajectoryConfig,
            enabledVehiclePlatforms = enabledPlatforms,
            debugConfig = rpaDebugConfig
        )
        // This completes the two-way link: the communicator was passed to the core's constructor,
        // so the core's C2P listener can only be assigned back to it after construction.
        rpaCommunicator.c2pListener = createdRpaCore.c2pListening
        return createdRpaCore
    }
}
