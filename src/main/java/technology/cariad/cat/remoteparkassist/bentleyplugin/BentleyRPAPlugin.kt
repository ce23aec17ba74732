/*
 * Wraps a core remote park assist plugin so that callers get every RPAPlugin member through
 * delegation. The secondary constructor builds that core plugin with a Bentley screen creator and
 * the given pairing, job and display flags. The companion object is a set of stateless factories
 * that assemble the background scene configuration. createBackgroundSceneConfig calls each of the
 * other factories and combines their results with a vehicle image, a ground colour and a fixed Z
 * position. Each factory call returns a newly built object, except the default vehicle dimensions,
 * which are one shared instance, and the factories do not depend on call order.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import technology.cariad.cat.car2phone.pairing.PairingManager
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.BentleyOpenLinkProvider
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley.BentleyRpaColors
import technology.cariad.cat.remoteparkassist.plugin.BackgroundSceneConfig
import technology.cariad.cat.remoteparkassist.plugin.RPAConfiguration
import technology.cariad.cat.remoteparkassist.plugin.RPAPlugin
import technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground.data.DriveCorrectionConfig
import technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground.data.InterruptionConfig
import technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground.data.ScenarioImageType
import technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground.data.ScenarioSelectionConfig
import technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground.data.TrajectoryColor
import technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground.data.TrajectoryLastMoveConfig
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.VehicleDimensions

/**
 * All RPAPlugin calls are forwarded to rpaPlugin, and this class declares no member overrides, so
 * behaviour is that of the wrapped instance.
 */
class BentleyRPAPlugin
    constructor(
        private val rpaPlugin: RPAPlugin,
    ) : RPAPlugin by rpaPlugin {
        // Builds the wrapped plugin through RPAPlugin.createPlugin and passes the translator only
        // into the screen creator. supervisorJob defaults to null and both display flags default
        // to false, and all three go unchanged into the plugin or its configuration.
        constructor(
            context: Context,
            appName: String,
            appVersion: String,
            translator: Translator,
            pairingManager: PairingManager,
            supervisorJob: Job? = null,
            showTouchPositionGrid: Boolean = false,
            disableSplitScreenCheck: Boolean = false,
        ) : this(
            RPAPlugin.createPlugin(
                context = context,
                configuration =
                    RPAConfiguration(
                        appName = appName,
                        appVersion = appVersion,
                        customScreenCreator = BentleyRPAScreenCreator(BentleyOpenLinkProvider(context), translator),
                        showTouchPositionGrid = showTouchPositionGrid,
                        disableSplitScreenCheck = disableSplitScreenCheck,
                    ),
                pairingManager = pairingManager,
                supervisorJob = supervisorJob,
                ioDispatcher = Dispatchers.IO,
            ),
        )

        companion object {
            // Built once with the companion and handed out by defaultVehicleDimensions, so every
            // caller gets this same object.
            private val DEFAULT_VEHICLE_DIMENSIONS =
                VehicleDimensions(
                    frontOverhangInMeter = 0.988,
                    rearOverhangInMeter = 1.141,
                    wheelbaseInMeter = 3.175,
                    widthInMeter = 1.72,
                    mirrorWidthInMeter = 0.18,
                )

            fun defaultVehicleDimensions(): VehicleDimensions {
                return DEFAULT_VEHICLE_DIMENSIONS
            }

            // Copies the four colour fields of BentleyRpaColors into a new TrajectoryColor on each
            // call.
            fun createTrajectoryColor(): TrajectoryColor {
                val colors = BentleyRpaColors
                return TrajectoryColor(
                    activeColor = colors.surfaceColor,
                    activeBorderColor = colors.translucentColor,
                    pausedColor = colors.borderColor,
                    pausedBorderColor = colors.secondaryColor,
                )
            }

            // A null vehicleDimensions falls back to defaultVehicleDimensions(), and a null
            // vehicleImageId falls back to R.drawable.vehicle_image. The context is passed on to
            // the scene and interruption configs and supplies the package name for the image URI.
            fun createBackgroundSceneConfig(
                context: Context,
                vehicleDimensions: VehicleDimensions?,
                vehicleImageId: Int?,
            ): BackgroundSceneConfig {
                return BackgroundSceneConfig(
                    context = context,
                    vehicleDimensions = vehicleDimensions ?: defaultVehicleDimensions(),
                    cameraToSceneDistance = 21.5f,
                    backgroundColor = BentleyRpaColors.transparentColor,
                    trajectoryColor = createTrajectoryColor(),
                    vehicleImageUri = Uri.parse("android.resource://${context.packageName}/${vehicleImageId ?: R.drawable.vehicle_image}"),
                    backgroundGridTileImageId = R.drawable.background_tile,
                    interruptionConfig = createInterruptionConfig(context),
                    scenarioSelectionConfig = createScenarioSelectionConfig(),
                    driveCorrectionConfig = createDriveCorrectionConfig(),
                    lastMoveConfig = createTrajectoryLastMoveConfig(),
                )
            }

            // Bundles three fixed drawable ids for the steering wheel and wheel-mark images.
            fun createDriveCorrectionConfig(): DriveCorrectionConfig {
                return DriveCorrectionConfig(
                    driveCorrectionInactiveImageId = R.drawable.steering_wheel_frame,
                    driveCorrectionForwardActiveImageId = R.drawable.steering_wheel_hand,
                    driveCorrectionBackwardsActiveImageId = R.drawable.wheel_front_left_mark,
                )
            }

            // Holds the context together with fixed image ids for the obstacle and key-out-of-range
            // images, without an extended obstacles config.
            fun createInterruptionConfig(context: Context): InterruptionConfig {
                return InterruptionConfig(
                    context = context,
                    obstacleTopImageId = R.drawable.location_access_icon,
                    obstacleBottomImageId = R.drawable.touch_position_screen_dark,
                    keyOutOfRangeTopImageId = R.drawable.touch_position_screen_light,
                    keyOutOfRangeMiddleImageId = R.drawable.offline_icon,
                    keyOutOfRangeBottomImageId = R.drawable.temperature_icon,
                    extendedObstaclesConfig = null,
                )
            }

            // Pairs the last-move image and its mono icon with a fixed offset of 0.1f.
            fun createTrajectoryLastMoveConfig(): TrajectoryLastMoveConfig {
                return TrajectoryLastMoveConfig(
                    imageActive = R.drawable.trajectory_last_move,
                    imagePaused = R.drawable.trajectory_last_move_mono_icon,
                    offset = 0.1f,
                )
            }

            // Fixes the image type to ScenarioImageType.TRAJECTORIES and maps each scenario to its
            // drawable id; no TPA image is given.
            fun createScenarioSelectionConfig(): ScenarioSelectionConfig {
                return ScenarioSelectionConfig(
                    scenarioImageType = ScenarioImageType.TRAJECTORIES,
                    forwards = R.drawable.scenario_plus3_left,
                    backwards = R.drawable.scenario_plus3_front,
                    leftParallel = R.drawable.scenario_plus1_left,
                    rightParallel = R.drawable.scenario_plus1_right,
                    forwardsLeftPerpendicular = R.drawable.scenario_plus1_rear,
                    forwardsRightPerpendicular = R.drawable.scenario_minus1_front,
                    backwardsLeftPerpendicular = R.drawable.scenario_plus4_left,
                    backwardsRightPerpendicular = R.drawable.scenario_plus4_right,
                )
            }
        }
    }
