/*
 * Draws a 3D background scene whose contents depend on the kind of RPA screen view model passed
 * in. BackgroundScene3D casts the view model to the optional scenario/drive and drive-correction
 * types and collects their flows into state. It maps that state to a BackgroundSceneScreenType and
 * shows nothing on the finished or failed screens or during the first 500 ms.
 * BackgroundScene3DContent then pushes visibility, scenario, error and trajectory state into a
 * SceneNodesManager on every recomposition. The vehicle transform and camera are only applied
 * inside the per-frame callback of the private SceneView wrapper, and only when they changed.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInteropFilter
import com.google.android.filament.ColorGrading
import com.google.android.filament.Engine
import com.google.android.filament.Skybox
import com.google.android.filament.ToneMapper
import com.google.android.filament.View
import dev.romainguy.kotlin.math.Float3
import io.github.sceneview.Scene
import io.github.sceneview.SceneView
import io.github.sceneview.loaders.ModelLoader
import io.github.sceneview.node.CameraNode
import io.github.sceneview.node.Node
import io.github.sceneview.rememberCameraNode
import io.github.sceneview.rememberEngine
import io.github.sceneview.rememberMaterialLoader
import io.github.sceneview.rememberModelLoader
import io.github.sceneview.rememberView
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import technology.cariad.cat.remoteparkassist.plugin.BackgroundSceneConfig
import technology.cariad.cat.remoteparkassist.plugin.SceneNodePosition
import technology.cariad.cat.remoteparkassist.plugin.TrajectoryDataUI
import technology.cariad.cat.remoteparkassist.plugin.internal.compose.util.collectAsStateWithLifecycle
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.DriveCorrectionViewModel
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.ParkingFailedViewModel
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.ParkingFinishedViewModel
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.RPAScreenViewModel
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.ScenarioSelectionAndDriveViewModel
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.ScreenType
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.InterruptionError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ScenarioSelectionOption
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.DriveMovementStatus

/**
 * Renders the 3D background scene for the given RPA screen view model.
 */
@Composable
internal fun BackgroundScene3D(
    modifier: Modifier,
    rpaScreenViewModel: RPAScreenViewModel,
    sceneConfig: BackgroundSceneConfig,
) {
    // The safe cast yields null for any other view model type. It is keyed on rpaScreenViewModel,
    // so it is recomputed only when a different model is passed.
    val scenarioSelectionAndDriveViewModel = remember(rpaScreenViewModel) {
        rpaScreenViewModel as? ScenarioSelectionAndDriveViewModel
    }
    // The initial value is null, so no screen type is known until the first emission.
    val screenType = scenarioSelectionAndDriveViewModel?.screenType.collectAsStateWithLifecycle(null)
    val currentScenario = scenarioSelectionAndDriveViewModel?.currentScenario.collectAsStateWithLifecycle(initial = ScenarioSelectionOption.INIT)
    val trajectoryData = scenarioSelectionAndDriveViewModel?.vehicleTrajectory.collectAsStateWithLifecycle(null)
    val driveCorrectionViewModel = remember(rpaScreenViewModel) {
        rpaScreenViewModel as? DriveCorrectionViewModel
    }
    val driveMovementStatus = driveCorrectionViewModel?.driveMovementStatus.collectAsStateWithLifecycle(null)
    // flowOf(null) stands in for a missing error flow so that combine always has two inputs, each
    // of which emits at least once.
    val scenarioErrorFlow = remember(scenarioSelectionAndDriveViewModel) {
        scenarioSelectionAndDriveViewModel?.error ?: flowOf(null)
    }
    val driveCorrectionErrorFlow = remember(driveCorrectionViewModel) {
        driveCorrectionViewModel?.error ?: flowOf(null)
    }
    // The scenario error wins over the drive-correction error. For example, with ObstacleDetected
    // and KeyOutOfRange both present, the result is ObstacleDetected.
    val combinedErrorFlow = remember(scenarioErrorFlow, driveCorrectionErrorFlow) {
        combine(scenarioErrorFlow, driveCorrectionErrorFlow) { scenarioError, driveCorrectionError ->
            scenarioError ?: driveCorrectionError
        }
    }
    val interruptionError = combinedErrorFlow.collectAsStateWithLifecycle(null)
    val isDriving = scenarioSelectionAndDriveViewModel?.isDriving.collectAsStateWithLifecycle(initial = false)
    // This is keyed on screenType.value, so a new state holder is created whenever the screen type
    // changes. Branch order matters: a scenario model whose screen type is neither
    // SCENARIO_SELECTION nor DRIVE falls through to the drive-correction check, and then to OTHER.
    val sceneScreenType = remember(rpaScreenViewModel, screenType.value) {
        mutableStateOf(
            when {
                scenarioSelectionAndDriveViewModel != null &&
                        screenType.value == ScreenType.SCENARIO_SELECTION -> {
                    BackgroundSceneScreenType.SCENARIO_SELECTION
                }
                scenarioSelectionAndDriveViewModel != null &&
                        screenType.value == ScreenType.DRIVE -> {
                    BackgroundSceneScreenType.DRIVE
                }
                driveCorrectionViewModel != null -> {
                    BackgroundSceneScreenType.DRIVE_CORRECTION
                }
                else -> {
                    BackgroundSceneScreenType.OTHER
                }
            },
        )
    }

    // The scene is not shown on the parking finished and parking failed screens:
    val sceneFinished = remember(rpaScreenViewModel) {
        // This is evaluated once per view model instance, because the type of a given instance
        // cannot change.
        rpaScreenViewModel is ParkingFinishedViewModel || rpaScreenViewModel is ParkingFailedViewModel
    }

    // The flag only ever goes from false to true and is never reset while this composable stays in
    // the composition.
    val forbiddenQuickForOlderAndroidDevicesAreReady = remember { mutableStateOf(false) }
    // With the key Unit, the effect starts once when first composed and is not restarted on
    // recomposition.
    LaunchedEffect(key1 = Unit) {
        // The scene is only shown 500 ms after the first composition:
        delay(500)
        forbiddenQuickForOlderAndroidDevicesAreReady.value = true
    }

    // Both conditions must hold. A finished or failed screen hides the scene even after the delay
    // has passed.
    if (!sceneFinished && forbiddenQuickForOlderAndroidDevicesAreReady.value) {
        BackgroundScene3DContent(
            modifier = modifier,
            backgroundSceneScreenType = sceneScreenType.value,
            interruptionError = interruptionError.value,
            driveMovementStatus = driveMovementStatus.value,
            scenarioOption = currentScenario.value ?: ScenarioSelectionOption.INIT,
            trajectoryData = trajectoryData.value,
            sceneConfig = sceneConfig,
            isDriving = isDriving.value,
        )
    }
}

/**
 * Runs its body on every recomposition, recomputing all node visibility from the parameters and
 * pushing it into nodesManager. The vehicle transform is only stored in state here and applied in
 * onFrame.
 */
@Composable
internal fun BackgroundScene3DContent(
    modifier: Modifier,
    backgroundSceneScreenType: BackgroundSceneScreenType,
    interruptionError: InterruptionError?,
    driveMovementStatus: DriveMovementStatus?,
    scenarioOption: ScenarioSelectionOption,
    trajectoryData: TrajectoryDataUI?,
    sceneConfig: BackgroundSceneConfig,
    isDriving: Boolean,
) {
    val engine = rememberEngine()
    // These config values are written on each recomposition, and the cache size is given in
    // megabytes.
    engine.config.resourceAllocatorCacheSizeMB = 128
    engine.config.disableHandleUseAfterFreeCheck = true
    val modelLoader = rememberModelLoader(engine)
    val materialLoader = rememberMaterialLoader(engine)
    val primaryCameraNode = rememberCameraNode(engine)
    // Sets color grading to a linear tone mapper at medium quality. It is remembered per view,
    // so it is built once for each view.
    val view = rememberView(engine).also { view ->
        remember(view) {
            view.colorGrading = ColorGrading.Builder()
                .quality(ColorGrading.QualityLevel.MEDIUM)
                .toneMapper(ToneMapper.Linear())
                .build(engine)
        }
    }

    // Last values that were applied to the scene nodes and the camera.
    val appliedVehiclePosition = remember { mutableStateOf<Float3?>(null) }
    // The applied values start as null or false. For example, a null applied position never equals
    // the initial thirdLayer position, so the first frame always applies the transform and camera.
    val appliedVehicleRotation = remember { mutableStateOf<Float?>(null) }
    val appliedSceneShown = remember { mutableStateOf(false) }

    // The vehicle stays at SceneNodePosition.thirdLayer with rotation 0 until trajectory data
    // arrives.
    val vehiclePosition = remember { mutableStateOf(SceneNodePosition.thirdLayer) }
    val vehicleRotation = remember { mutableFloatStateOf(0f) }
    val sceneShown = remember { mutableStateOf(false) }

    // A new manager, and with it new root nodes, is created when materialLoader or sceneConfig
    // changes.
    val nodesManager = remember(materialLoader, sceneConfig) {
        SceneNodesManager(materialLoader, sceneConfig)
    }

    // The grid flag is latched from the first non-null trajectoryData. Later changes to
    // shouldShowBackgroundGrid are ignored, and while the flag is null the overlay stays hidden.
    val showBackgroundGrid = remember { mutableStateOf<Boolean?>(null) }
    if (trajectoryData != null) {
        if (showBackgroundGrid.value == null) {
            showBackgroundGrid.value = trajectoryData.shouldShowBackgroundGrid
        }
    }
    // Once any screen type other than OTHER is seen, sceneShown stays true. Nothing here sets it
    // back to false.
    if (backgroundSceneScreenType != BackgroundSceneScreenType.OTHER) {
        sceneShown.value = true
    }

    // The overlay needs the latched grid flag to be true and the screen to be DRIVE or
    // DRIVE_CORRECTION.
    nodesManager.setOverlayVisible(
        showBackgroundGrid.value == true && listOf(
            BackgroundSceneScreenType.DRIVE,
            BackgroundSceneScreenType.DRIVE_CORRECTION,
        ).contains(backgroundSceneScreenType),
    )
    // On the DRIVE screen, an obstacle or key-out-of-range error hides the trajectory.
    val trajectoryVisible = backgroundSceneScreenType == BackgroundSceneScreenType.DRIVE &&
            !interruptionError.isObstacleOrKeyOutOfRangeErrorOccurred()
    nodesManager.setTrajectoryVisible(isVisible = trajectoryVisible)
    // The scenario is shown only on scenario selection, but it is updated with scenarioOption on
    // every pass.
    nodesManager.updateScenario(
        isVisible = backgroundSceneScreenType == BackgroundSceneScreenType.SCENARIO_SELECTION,
        scenarioOption = scenarioOption,
    )

    // This is the counterpart of the trajectory and warning flags. For example, DRIVE with
    // KeyOutOfRange gives isErrorShown true and trajectoryVisible false.
    val isErrorShown = setOf(
        BackgroundSceneScreenType.DRIVE,
        BackgroundSceneScreenType.DRIVE_CORRECTION,
    ).contains(backgroundSceneScreenType) &&
            interruptionError.isObstacleOrKeyOutOfRangeErrorOccurred()
    nodesManager.setInterruption(
        isVisible = isErrorShown,
        interruption = interruptionError,
    )

    // On DRIVE_CORRECTION, either the error or the correction directions warning is shown, never
    // both.
    val shouldShowCorrectionDirectionsWarning = backgroundSceneScreenType ==
            BackgroundSceneScreenType.DRIVE_CORRECTION &&
            !interruptionError.isObstacleOrKeyOutOfRangeErrorOccurred()
    nodesManager.updateDriveStatus(
        isVisible = shouldShowCorrectionDirectionsWarning,
        driveMovementStatus = driveMovementStatus,
    )

    // Without trajectory data, the previous vehicle transform and trajectory nodes stay as they
    // were.
    trajectoryData?.let {
        // The z value is forced to the third layer's z, whatever z centerPosition carries.
        vehiclePosition.value = it.centerVehiclePosition.copy(z = SceneNodePosition.thirdLayer.z)
        vehicleRotation.floatValue = trajectoryData.vehicleAngle
        nodesManager.updateTrajectory(trajectoryData)
        // The last move is updated only when a lastMoveConfig exists, and its visibility follows
        // trajectoryVisible.
        if (sceneConfig.lastMoveConfig != null) {
            nodesManager.updateLastMove(
                trajectoryVisible, trajectoryData.lastMove, sceneConfig.lastMoveConfig,
            )
        }
    }

    // The node list is fetched once per manager, so SceneView receives the same list instance
    // across recompositions.
    val sceneNodes = remember(nodesManager) { nodesManager.rootNodes }
    // The trajectory color follows isDriving on every recomposition, independent of
    // trajectoryData.
    nodesManager.updateTrajectoryColor(isDriving = isDriving)
    Box(modifier = modifier) {
        SceneView(
            modifier = Modifier.fillMaxSize(),
            engine = engine,
            view = view,
            modelLoader = modelLoader,
            cameraNode = primaryCameraNode,
            childNodes = sceneNodes,
            onFrame = {
                // Only update the vehicle nodes and the camera when the vehicle transform
                // or the scene visibility changed since the last frame:
                if (appliedVehiclePosition.value != vehiclePosition.value ||
                    appliedVehicleRotation.value != vehicleRotation.floatValue ||
                    appliedSceneShown.value != sceneShown.value
                ) {
                    // The applied values are recorded before updating, so the next frame only
                    // repeats the work if something changed again.
                    appliedVehiclePosition.value = vehiclePosition.value
                    appliedVehicleRotation.value = vehicleRotation.floatValue
                    appliedSceneShown.value = sceneShown.value
                    nodesManager.updateVehiclePose(
                        sceneShown.value,
                        vehiclePosition.value,
                        Float3(z = vehicleRotation.floatValue),
                    )
                    // The camera is placed above the vehicle at cameraToSceneDistance, looks at
                    // the vehicle on the third layer, and uses +Y as its up vector.
                    primaryCameraNode.lookAt(
                        vehiclePosition.value.copy(z = sceneConfig.cameraToSceneDistance),
                        vehiclePosition.value.copy(z = SceneNodePosition.thirdLayer.z),
                        Float3(0f, 1f, 0f),
                    )
                    primaryCameraNode.rotation = Float3(z = vehicleRotation.floatValue)
                }
            },
        )
    }
}

/**
 * Wraps the library Scene with touch blocking, a frame callback that ignores the frame time, and a
 * plain skybox.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun SceneView(
    modifier: Modifier,
    engine: Engine,
    view: View,
    modelLoader: ModelLoader,
    cameraNode: CameraNode,
    childNodes: List<Node>,
    onFrame: () -> Unit,
) {

    // Returning true claims every touch event, so gestures never reach the scene's own camera or
    // node handling.
    val touchInterceptedModifier = modifier.pointerInteropFilter { true }

    // This adapts the no-argument onFrame to the library's frame-time callback and drops the
    // timestamp.
    val setOnFrame = remember(onFrame) {
        { _: Long -> onFrame() }
    }

    // A default-built skybox is attached when the view is created, once per engine.
    val setOnCreate = remember<SceneView.() -> Unit>(engine) {
        {
            scene.skybox = Skybox.Builder().build(engine)
        }
    }

    Scene(
        modifier = touchInterceptedModifier,
        engine = engine,
        modelLoader = modelLoader,
        view = view,
        isOpaque = true,
        cameraNode = cameraNode,
        childNodes = childNodes,
        onFrame = setOnFrame,
        onViewCreated = setOnCreate,
    )
}

/**
 * The receiver is nullable, so a null error gives false, as does any other InterruptionError
 * subtype.
 */
private fun InterruptionError?.isObstacleOrKeyOutOfRangeErrorOccurred(): Boolean =
    this is InterruptionError.ObstacleDetected || this is InterruptionError.KeyOutOfRange
