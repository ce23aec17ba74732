/*
 * Implements the view model on top of the process-wide RPARunningManager, which holds at most one
 * running RemoteParkAssistInstance. Every exposed StateFlow is derived from
 * RPARunningManager.instanceFlow through mapState in this object's scope, so they all follow the
 * same registered instance. startRPA builds a communicator and a core, starts navigation and then
 * registers the instance, while the stop methods and the core's finish callback clear it again.
 * Lifecycle and touch events go to whatever core the manager holds, and display measurements
 * become the isRPADisplayedPartially flag.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.rpa.fragment

import android.util.DisplayMetrics
import android.util.Size
import java.io.Closeable
import kotlin.math.abs
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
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
import technology.cariad.cat.remoteparkassist.plugin.internal.util.createCoroutineContext
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logDebug
import technology.cariad.cat.remoteparkassist.plugin.internal.util.mapState
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logInfo
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logVerbose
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
 * The vin is used only by isRunningForVinFlow, and supervisorJob is passed as the parent job of
 * the internal scope.
 */
internal class RPAViewModelImpl(
    vin: String,
    mainDispatcher: CoroutineDispatcher,
    supervisorJob: Job?,
) : RPAViewModel, Closeable {

    /**
     * The scope runs on mainDispatcher and is handed to every mapState call below, and close()
     * cancels it.
     */
    private val scope = CoroutineScope(
        createCoroutineContext(
            coroutineName = "RPAViewModel",
            dispatcher = mainDispatcher,
            supervisorJob = supervisorJob
        )
    )

    /**
     * Only updateDisplayCalculationInDp writes this, so it stays false until a measurement is made
     * after display metrics have been set.
     */
    private val displayedPartlyState = MutableStateFlow(false)
    override val isRPADisplayedPartially = displayedPartlyState.asStateFlow()

    /**
     * The result is only a null check, and the log line prints the instance itself rather than the
     * boolean.
     */
    private fun isRunning(runningInstance: RemoteParkAssistInstance?): Boolean = (runningInstance != null)
            .also { logVerbose { isRunningLogMessage(runningInstance) } }

    private fun isRunningLogMessage(runningInstance: RemoteParkAssistInstance?): String =
        "RPA isRunning = $runningInstance"

    /**
     * True while any session is registered, whichever vehicle it belongs to.
     */
    override val isAnyRPARunning = RPARunningManager.instanceFlow
        .mapState(scope) { runningInstance -> isRunning(runningInstance) }

    /**
     * The safe call means a null instance compares null with vin, which is false for every vin.
     */
    private fun isRunningForVin(vin: String, runningInstance: RemoteParkAssistInstance?): Boolean =
        (runningInstance?.vin == vin).also { isRunning -> logDebug { isRunningForVinLogMessage(isRunning, vin) } }

    private fun isRunningForVinLogMessage(isRunning: Boolean, vin: String): String =
        "RPA isRunning = $isRunning for vin = $vin"

    /**
     * Public but not part of the RPAViewModel interface, and it always follows the constructor's
     * vin, not the vin of later start or stop calls.
     */
    val isRunningForVinFlow = RPARunningManager.instanceFlow
        .mapState(scope) { runningInstance -> isRunningForVin(vin, runningInstance) }

    private val displayMetricsState = MutableStateFlow<DisplayMetrics?>(null)

    /**
     * Defaults to true when no instance is registered or the flag is null. Only
     * disableSplitScreenCheck = true makes it false, and that in turn keeps
     * isRPADisplayedPartially false.
     */
    private fun isNotFullScreen(runningInstance: RemoteParkAssistInstance?): Boolean =
        !(runningInstance?.rpaConfiguration?.disableSplitScreenCheck ?: false)
    private val isNotFullScreenFlow = RPARunningManager.instanceFlow
        .mapState(scope) { runningInstance -> isNotFullScreen(runningInstance) }

    private fun showTouchPositionGrid(runningInstance: RemoteParkAssistInstance?): Boolean =
        runningInstance?.rpaConfiguration?.showTouchPositionGrid ?: false

    override val showTouchPositionGrid: StateFlow<Boolean> = RPARunningManager.instanceFlow
        .mapState(scope) { runningInstance -> showTouchPositionGrid(runningInstance) }

    private fun screenCreatorOf(runningInstance: RemoteParkAssistInstance?): RPAScreenCreator? =
        runningInstance?.rpaConfiguration?.customScreenCreator

    /**
     * Null while no instance is registered.
     */
    override val customScreenCreator = RPARunningManager.instanceFlow
        .mapState(scope) { runningInstance -> screenCreatorOf(runningInstance) }

    private fun backgroundSceneConfigOf(runningInstance: RemoteParkAssistInstance?): BackgroundSceneConfig? =
        runningInstance?.rpaStarterConfiguration?.backgroundSceneConfig

    /**
     * Comes from the starter configuration rather than RPAConfiguration, and is null while no
     * instance is registered.
     */
    override val backgroundSceneConfig = RPARunningManager.instanceFlow
        .mapState(scope) { runningInstance -> backgroundSceneConfigOf(runningInstance) }

    /**
     * Builds the core and wires it to the communicator in two steps because each needs the other.
     * The communicator goes into the core's constructor as serialization adapter, and only once
     * the core exists can its c2pListening be attached to the communicator.
     */
    private fun createRemoteParkAssist(
        rpaConfiguration: RPAConfiguration,
        rpaStarterConfiguration: RPAStarterConfiguration,
        rpaCommunicator: RPACommunicator,
        rpaDispatcher: Dispatcher,
    ): RemoteParkAssist {
        // Controller features are enabled exactly when the starter configuration supports closing
        // windows.
        val remoteParkAssistDependencies = RemoteParkAssistDependencies(
            dispatcher = rpaDispatcher,
            logger = RPACoreLogging(),
            isClosingWindowsSupported = rpaStarterConfiguration.isClosingWindowsSupported,
        )
        val debugConfig = DebugConfig()
        // Uses the background scene's dimensions when a scene is configured, otherwise
        // VehicleDimensions.getDefault().
        val vehicleDimensions = rpaStarterConfiguration
            .backgroundSceneConfig
            ?.vehicleDimensions
            ?: VehicleDimensions.getDefault()
        // Only the 0.5 m discretization step and the vehicle dimensions override the default
        // trajectory configuration.
        val rpaTrajectoryConfig = TrajectoryConfig.createDefault()
            .copy(
                discretizeStepInMeters = 0.5,
                vehicleDimensions = vehicleDimensions
            )
        // Each public platform is translated to the core's platform type, and an empty list stays
        // empty.
        val enabledVehiclePlatforms = rpaConfiguration.enabledVehiclePlatforms
            .map { vehiclePlatform -> VehiclePlatform.getPiloPaVersion(vehiclePlatform) }

        val remoteParkAssist: RemoteParkAssist = RemoteParkAssist(
            p2CCommunicating = rpaCommunicator,
            dependencies = remoteParkAssistDependencies,
            trajectoryConfig = rpaTrajectoryConfig,
            enabledVehiclePlatforms = enabledVehiclePlatforms,
            debugConfig = debugConfig
        )

        rpaCommunicator.c2pListener = remoteParkAssist.c2pListening
        return remoteParkAssist
    }

    /**
     * Produces a complete instance but neither starts nor registers it; startRPA does both.
     */
    private fun createInstance(
        rpaConfiguration: RPAConfiguration,
        rpaStarterConfiguration: RPAStarterConfiguration,
        bleTransport: VehicleAntennaTransport,
        vehicleAntenna: VehicleAntenna.Outer,
        supervisorJob: Job?,
        ioDispatcher: CoroutineDispatcher,
        rpaDispatcher: Dispatcher?,
        onRPAFinish: () -> Unit,
        onReadyForMDK: (Boolean) -> Unit,
    ): RemoteParkAssistInstance {
        // A missing dispatcher is replaced by a new RPADispatcher, and that one object is shared
        // by the communicator, the core and the stored instance.
        val safeRPADispatcher = rpaDispatcher ?: RPADispatcher()
        // disableTrajectoryMessages is true exactly when the starter configuration has no background
        // scene.
        val noBackgroundSceneConfig = rpaStarterConfiguration.backgroundSceneConfig == null
        val rpaCommunicator = RPACommunicator(
            vehicleAntenna = vehicleAntenna,
            bleTransport = bleTransport,
            disableTrajectoryMessages = noBackgroundSceneConfig,
            supervisorJob = supervisorJob,
            ioDispatcher = ioDispatcher,
            rpaDispatcher = safeRPADispatcher
        )

        // The vin is taken from the antenna, and it is what stopRPAImmediately(vin) and
        // isRunningForVinFlow compare against.
        return RemoteParkAssistInstance(
            vin = vehicleAntenna.vin,
            rpaCore = createRemoteParkAssist(
                rpaConfiguration = rpaConfiguration,
                rpaStarterConfiguration = rpaStarterConfiguration,
                rpaCommunicator = rpaCommunicator,
                rpaDispatcher = safeRPADispatcher,
            ),
            rpaConfiguration = rpaConfiguration,
            rpaStarterConfiguration = rpaStarterConfiguration,
            rpaCommunicator = rpaCommunicator,
            rpaDispatcher = safeRPADispatcher,
            onRPAFinish = onRPAFinish,
            onReadyForMDK = onReadyForMDK
        )
    }

    /**
     * Cancels only this object's scope and does not call replaceInstance, so a registered session
     * stays registered in RPARunningManager.
     */
    override fun close() = run {
        logVerbose { closeLogMessage() }
        scope.cancel("close")
    }

    private fun closeLogMessage(): String = "close()"

    /**
     * Only stores the latest metrics; nothing is recalculated until updateDisplayCalculationInDp
     * runs next.
     */
    override fun updateDisplayMetrics(metrics: DisplayMetrics) {
        displayMetricsState.update { metrics }
    }

    override fun updateDisplayCalculationInDp(
        rpaViewSize: Size,
        deviceDisplaySize: DeviceDisplaySize,
        isInMultiWindowMode: Boolean,
    ) {
        // Without stored metrics the call returns early and leaves the partial-display flag as it
        // was.
        val metrics = displayMetricsState.value ?: return
        val density = metrics.density

        // Calculate values
        val rpaViewHeightFullPx = rpaViewSize.height + deviceDisplaySize.statusBarHeightPx + deviceDisplaySize.navigationBarHeightPx
        val rpaViewWidthPx = rpaViewSize.width
        // The view height includes both system bars so it can be set against the full display
        // height, and every size is divided by density to get dp.
        val rpaViewHeightDp = rpaViewHeightFullPx / density
        val rpaViewWidthDp = rpaViewWidthPx / density
        val deviceHeightDp = deviceDisplaySize.displayHeightPx / density
        val deviceWidthDp = deviceDisplaySize.displayWidthPx / density
        // Example at density 2.75 on a 1080 x 2400 px display with an 80 px status bar and a 120
        // px navigation bar. A 2200 px view gives 2400 px, or 872.7 dp on both sides, so the
        // difference is 0. A 1100 px split-screen view gives 1300 px, a difference of 400 dp,
        // which is above the 20 percent limit of 174.5 dp, so the view counts as partial.
        val displayHeightDp = (abs(deviceHeightDp - rpaViewHeightDp))
        val displayWidthDp = (abs(deviceWidthDp - rpaViewWidthDp))
        val statusBarHeightDp = deviceDisplaySize.statusBarHeightPx / density
        val navigationBarHeightDp = deviceDisplaySize.navigationBarHeightPx / density

        // Evaluate if RPA is displayed just partly
        val isDisplayedPartly =
            displayHeightDp > (deviceHeightDp * 0.2f) || // Height differs by more than 20%
                    displayWidthDp > 2f || // Width differs by more than 2dp
                    isInMultiWindowMode

        val logMsg = "updateDisplayCalculationInDp(): is RPA displayed just partly: $isDisplayedPartly" +
                "\nDeviceDisplay: [WidthDp: $deviceWidthDp, HeightDp: $deviceHeightDp]" +
                "\nRPAView: [WidthDp: $rpaViewWidthDp, HeightDp: $rpaViewHeightDp]" +
                "\nSystemBars: [StatusBarHeightDp: $statusBarHeightDp, NavigationBarHeightDp: $navigationBarHeightDp]" +
                "\nisInMultiWindowMode: $isInMultiWindowMode"

        // A partial display is logged as info when the split-screen check is active and as a
        // warning when it is disabled. A full display is logged only verbosely.
        if (isDisplayedPartly && isNotFullScreenFlow.value) {
            logInfo { logMsg }
        } else if (isDisplayedPartly) {
            logWarn { logMsg }
        } else {
            logVerbose { logMsg }
        }

        // With the split-screen check disabled, the published flag is always false whatever was
        // measured.
        displayedPartlyState.update {
            if (isNotFullScreenFlow.value) isDisplayedPartly
            else false
        }
    }

    /**
     * Goes to whichever core RPARunningManager holds, even one started for another vin or by
     * another view model. With no core, only a warning is logged.
     */
    override fun onLifecycleChanged(lifecycle: Lifecycle) {
        val runningRPACore = RPARunningManager.remoteParkAssist
        when (runningRPACore) {
            null -> logWarn { lifecycleFailedLogMessage(lifecycle = lifecycle) }
            else -> {
                logVerbose { lifecycleChangedLogMessage(lifecycle = lifecycle) }
                runningRPACore.lifecycleListening.lifecycleChanged(lifecycle = lifecycle)
            }
        }
    }

    private fun lifecycleFailedLogMessage(lifecycle: Lifecycle): String {
        return "onLifecycleChanged(): lifecycle = $lifecycle failed! rpaCore is null!"
    }

    private fun lifecycleChangedLogMessage(lifecycle: Lifecycle): String {
        // Looks the core up again instead of receiving it from onLifecycleChanged.
        val runningRPACore = RPARunningManager.remoteParkAssist
        return "onLifecycleChanged(): lifecycle = $lifecycle, runningRPACore = $runningRPACore"
    }

    override fun onTouchPositionChanged(
        xPositionPx: Float,
        yPositionPx: Float,
        deviceDisplayWidthPx: Float,
        deviceDisplayHeightPx: Float,
        multiTouchCount: Short,
        touchEnded: Boolean
    ) {
        // Passes the touch on unchanged in pixels together with the display size, leaving any
        // conversion to the core. With no running core, the event is dropped and a warning is
        // logged.
        RPARunningManager.remoteParkAssist?.run {
            touchPositionListening.touchPositionChanged(
                xPositionPx = xPositionPx,
                yPositionPx = yPositionPx,
                deviceDisplayWidthPx = deviceDisplayWidthPx,
                deviceDisplayHeightPx = deviceDisplayHeightPx,
                multiTouchCount = multiTouchCount,
                touchEnded = touchEnded
            )
        } ?: logWarn {  touchPositionFailedLogMessage(
            xPositionPx = xPositionPx,
            yPositionPx = yPositionPx,
            touchEnded = touchEnded)
        }
    }

    private fun touchPositionFailedLogMessage(xPositionPx: Float,
                                      yPositionPx: Float,
                                      touchEnded: Boolean
    ): String {
        return "onTouchPositionChanged(): xPositionPx = $xPositionPx, yPositionPx = $yPositionPx, touchEnded = $touchEnded failed! " +
                "rpaCore is null!"
    }

    /**
     * Returns AlreadyStarted when any session is registered, even for another vehicle. Otherwise
     * it succeeds once navigation has started and the instance is registered.
     */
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
        onReadyForMDK: (Boolean) -> Unit,
    ): Result<Unit> {
        logDebug { startingLogMessage() }

        if (RPARunningManager.isRunning) {
            logWarn { alreadyRunningLogMessage() }
            return Result.failure(RPAStarterResult.Error.AlreadyStarted)
        }

        val startTimeInMs = System.currentTimeMillis()
        val newRPAInstance = createInstance(
            rpaConfiguration = rpaConfiguration,
            rpaStarterConfiguration = rpaStarterConfiguration,
            bleTransport = bleTransport,
            vehicleAntenna = vehicleAntenna,
            supervisorJob = supervisorJob,
            ioDispatcher = ioDispatcher,
            rpaDispatcher = rpaDispatcher,
            onRPAFinish = onRPAFinish,
            onReadyForMDK = onReadyForMDK,
        )

        // Navigation starts before the instance is registered, and its onFinish replaces the
        // manager's instance with null.
        newRPAInstance.rpaCore.startNavigation(
            navigationDelegate = navigationDelegate,
            onFinish = {
                newRPAInstance
                    .logDebug { onFinishLogMessage() }
                RPARunningManager.replaceInstance(rpaInstance = null)
            },
            onReadyForMDK = onReadyForMDK,
        )

        // From here on isAnyRPARunning reports true and further startRPA calls are refused.
        RPARunningManager.replaceInstance(rpaInstance = newRPAInstance)
        logDebug { startDurationLogMessage(startTimeInMs = startTimeInMs) }

        return Result.success(Unit)
    }

    private fun startingLogMessage(): String = "startRPA(): RPA is starting..."
    private fun alreadyRunningLogMessage(): String = "startRPA(): failed. An RPA is already running: " +
            "'${RPARunningManager.instanceFlow.value}', could not start another RPA instance!"

    private fun onFinishLogMessage(): String = "onFinish()"

    private fun startDurationLogMessage(startTimeInMs: Long): String {
        val startDurationInMs = System.currentTimeMillis() - startTimeInMs
        return "startRPA(): RPA start took ${startDurationInMs}ms to start."
    }

    /**
     * Does nothing unless the registered instance has this vin. With no instance it also skips,
     * because null never equals a String.
     */
    override fun stopRPAImmediately(vin: String) {
        val currentRPAInstance = RPARunningManager.instanceFlow.value

        logDebug { stopVinLogMessage(vin = vin, currentRPAInstance = currentRPAInstance) }

        if (currentRPAInstance?.vin != vin) {
            logVerbose { stopVinSkippedLogMessage(vin = vin) }
            return
        }

        RPARunningManager.replaceInstance(rpaInstance = null)
    }

    private fun stopVinLogMessage(vin: String, currentRPAInstance: RemoteParkAssistInstance?) = "stopRPAImmediately(): vin = $vin, currentRPAInstance = $currentRPAInstance"
    private fun stopVinSkippedLogMessage(vin: String) = "stopRPAImmediately(): for vin = $vin skipped! No RPA instance " +
            "is currently running for this vin!"

    /**
     * Clears the registered instance whatever its vin, or only logs when none is registered.
     */
    override fun stopRPAImmediately() {
        val currentRPAInstance = RPARunningManager.instanceFlow.value

        logDebug { stopInstanceLogMessage(currentRPAInstance = currentRPAInstance) }

        if (currentRPAInstance == null) {
            logVerbose { stopSkippedLogMessage() }
            return
        }

        RPARunningManager.replaceInstance(null)
    }

    private fun stopInstanceLogMessage(currentRPAInstance: RemoteParkAssistInstance?) = "stopRPAImmediately(): currentRPAInstance = $currentRPAInstance"
    private fun stopSkippedLogMessage() = "stopRPAImmediately(): skipped! No RPA instance is currently running!"

}
