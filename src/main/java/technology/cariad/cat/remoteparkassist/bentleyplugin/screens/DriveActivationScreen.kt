/*
 * Renders the remote park assist drive activation screen. DriveActivationScreen collects the view
 * model's state flows and works out from the parking maneuver status whether the maneuver is a
 * park-in. It then passes those values and the callbacks down through DriveActivationScaffold,
 * DriveActivationContent and DriveActivationBodyFuSiContent to a single button: a long-press
 * button for park-in, or an engine start button for pull-out. The hint banner's reference is kept
 * in a remembered MutableState, so showBanner and dismissBanner can add and later remove that same
 * banner on the shared banner stack. Every other interruption error goes to
 * ManageVehicleStatusErrorBanner.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import de.ixmevex.bentleyui.components.BentleyText
import de.ixmevex.bentleyui.theme.BentleyTheme
import de.ixmevex.bentleyui.theme.BentleyTypography
import de.ixmevex.bentleyui.theme.Spacings
import kotlin.time.Duration
import technology.cariad.cat.remoteparkassist.bentleyplugin.rpaStringResource
import technology.cariad.cat.remoteparkassist.bentleyplugin.screens.drive.ManageVehicleStatusErrorBanner
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.FuSiScaffold
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.InfoViewViewMode
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.BentleyScreenScaffold
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley.BentleyLongPressButton
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley.BentleyRpaLongPressButtonType
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley.NavigationBarType
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley.pipa.EngineStartButtonType
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley.pipa.BentleyEngineStartButton
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.infoview.BentleyRpaBanner
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.infoview.CustomBannerStackState
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.infoview.LocalBannerStackState
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.infoview.RpaBannerType
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley.BentleyRpaDimensions
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley.rpaPluginTextColor
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.DriveActivationViewModel
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.InterruptionError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus

/**
 * Side length of the engine start button, taken from the panel width; combined with
 * aspectRatio(1f) it gives a square button.
 */
private val buttonSize = BentleyRpaDimensions.panelWidth

/**
 * Forwards every argument unchanged into FuSiScaffold's content slot; the trailing empty lambda
 * gives FuSiScaffold nothing for its last slot.
 */
@Composable
private fun DriveActivationBodyFuSiContent(
    modifier: Modifier,
    isParkIn: Boolean,
    isElectric: Boolean,
    onPressStart: () -> Unit,
    onClickAccepted: () -> Unit,
    onPressStop: () -> Unit,
    onClickNotAccepted: () -> Unit,
    isEnabled: Boolean,
    pressTimeThreshold: Duration,
) {
    FuSiScaffold(
        modifier = modifier,
        boxContent = {
            driveActivationBodyContent(
                isParkIn = isParkIn,
                onPressStart = onPressStart,
                onClickAccepted = onClickAccepted,
                onPressStop = onPressStop,
                onClickNotAccepted = onClickNotAccepted,
                isElectric = isElectric,
                isEnabled = isEnabled,
                pressTimeThreshold = pressTimeThreshold,
            )
        },
    ) {}
}

/**
 * Declared as a BoxScope extension because it is called inside FuSiScaffold's content lambda.
 * Park-in uses all four callbacks. Pull-out passes only onPressStop and onClickAccepted to the
 * engine start button, so onPressStart and onClickNotAccepted have no effect on that path.
 */
@Composable
private fun BoxScope.driveActivationBodyContent(
    isParkIn: Boolean,
    onPressStart: () -> Unit,
    onClickAccepted: () -> Unit,
    onPressStop: () -> Unit,
    onClickNotAccepted: () -> Unit,
    isEnabled: Boolean,
    isElectric: Boolean,
    pressTimeThreshold: Duration,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(),
        contentAlignment = Alignment.Center,
    ) {
        if (isParkIn) {
            // The height comes from BentleyRpaDimensions.buttonSize, which is a different value
            // from the file-level buttonSize that sizes the engine start button.
            BentleyLongPressButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(BentleyRpaDimensions.buttonSize),
                type = BentleyRpaLongPressButtonType.LongPressToActionButton(
                    onPressStart = onPressStart,
                    onClickAccepted = onClickAccepted,
                    onPressStop = onPressStop,
                    onClickNotAccepted = onClickNotAccepted,
                ),
                enabled = isEnabled,
                text = rpaStringResource("drive_activation_park_in_button"),
            )
        } else {
            // pressTimeThreshold is handed only to this button; the park-in long-press button gets
            // no threshold from this code.
            BentleyEngineStartButton(
                enabled = isEnabled,
                type = if (isElectric) {
                    EngineStartButtonType.ELECTRIC
                } else {
                    EngineStartButtonType.COMBUSTION
                },
                modifier = Modifier.size(buttonSize).aspectRatio(1f, matchHeightConstraintsFirst = true),
                duration = pressTimeThreshold,
                onTouchDown = onClickAccepted,
                onFinishPress = onPressStop,
            )
        }
    }
}

@Composable
internal fun DriveActivationScreen(
    modifier: Modifier,
    viewModel: DriveActivationViewModel,
) {
    // Each collectAsState value triggers a recomposition of this screen when its flow emits.
    val parkingManeuverStatus by viewModel.parkingManeuverStatus.collectAsState()
    val isDriveActivationActionAllowed by viewModel.isDriveActivationActionAllowed.collectAsState()
    val isWaitingForResponse by viewModel.isWaitingForResponse.collectAsState()
    val pressTimeThreshold by viewModel.pressTimeThreshold.collectAsState()
    val error by viewModel.error.collectAsState()
    val isElectricalVehicle by viewModel.isElectricalVehicle.collectAsState()
    val isClosable by viewModel.isClosable.collectAsState()

    // Used as an expression, this when must be exhaustive, so a new ParkingManeuverStatus value
    // needs a branch here. For example, TRAINED_PARKING_OUT gives false, which leads to the
    // pull-out title and the engine start button; INIT is also treated as pull-out.
    val isParkIn = when (parkingManeuverStatus) {
        ParkingManeuverStatus.PARKING_IN,
        ParkingManeuverStatus.TRAINED_PARKING_IN,
        -> true

        ParkingManeuverStatus.INIT,
        ParkingManeuverStatus.PARKING_OUT,
        ParkingManeuverStatus.TRAINED_PARKING_OUT,
        -> false
    }
    // Recomputed on every recomposition and captured by showPressAndReleaseBanner, so the hint
    // always matches the current maneuver direction.
    val releaseButtonTitle = rpaStringResource(
        if (isParkIn) {
            "drive_activation_park_in_button_released_title"
        } else {
            "drive_activation_pullout_button_released_title"
        },
    )
    val releaseButtonText = rpaStringResource(
        if (isParkIn) {
            "drive_activation_park_in_button_released_text"
        } else {
            "drive_activation_pullout_button_released_text"
        },
    )

    // The banner stack comes from a composition local; the same instance is used to both show and
    // remove the hint.
    val stackState = LocalBannerStackState.current
    // remember keeps the banner reference across recompositions. Without it, the reference would
    // reset to null, and dismissBanner could no longer remove the banner that showBanner added.
    val releasedBanner = remember { mutableStateOf<BentleyRpaBanner?>(null) }

    // Used both by the error effect below and directly as the onClickNotAccepted callback.
    val showPressAndReleaseBanner: () -> Unit = {
        showBanner(
            title = releaseButtonTitle,
            text = releaseButtonText,
            stackState = stackState,
            banner = releasedBanner,
        )
    }
    // Also passed as onPressStart, so beginning a new press on the park-in button clears any
    // earlier hint.
    val dismissReleaseBanner: () -> Unit = {
        dismissBanner(
            banner = releasedBanner,
            stackState = stackState,
        )
    }

    // A button released before the threshold shows a hint banner; any other error state removes it.
    LaunchedEffect(error) {
        // The effect restarts only when error changes, so a repeated threshold error does not show
        // the banner again from here. Any other value, including null, dismisses it.
        when (error) {
            InterruptionError.DriveActivationThresholdNotReached -> showPressAndReleaseBanner()
            else -> dismissReleaseBanner()
        }
    }

    // The threshold error is left out here because it is already shown as the information banner
    // above.
    if (error != InterruptionError.DriveActivationThresholdNotReached) {
        ManageVehicleStatusErrorBanner(interruptionError = error)
    }

    // Releasing the button calls stopActivation, an accepted press calls startActivation, and back
    // calls closeRPAModule. A not-accepted click and the start of a press only change the hint
    // banner.
    DriveActivationScaffold(
        modifier = modifier,
        isParkIn = isParkIn,
        isElectric = isElectricalVehicle,
        isEnabled = isDriveActivationActionAllowed,
        isWaiting = isWaitingForResponse,
        pressTimeThreshold = pressTimeThreshold,
        isClosable = isClosable,
        onPressStop = viewModel::stopActivation,
        onClickNotAccepted = showPressAndReleaseBanner,
        onPressStart = dismissReleaseBanner,
        onClickAccepted = viewModel::startActivation,
        onBackClicked = viewModel::closeRPAModule,
    )
}

/**
 * While isWaiting is true the scaffold shows its loading state; the back button is enabled only
 * when isClosable is true.
 */
@Composable
private fun DriveActivationScaffold(
    modifier: Modifier,
    isParkIn: Boolean,
    isElectric: Boolean,
    isEnabled: Boolean,
    isWaiting: Boolean,
    pressTimeThreshold: Duration,
    isClosable: Boolean,
    onPressStart: () -> Unit,
    onClickAccepted: () -> Unit,
    onPressStop: () -> Unit,
    onClickNotAccepted: () -> Unit,
    onBackClicked: () -> Unit,
) {
    BentleyScreenScaffold(
        modifier = modifier,
        showProgress = isWaiting,
        navigationBarType = NavigationBarType.TitleSubtitleWithBackButtonNavigationBar(
            title = rpaStringResource("plugin_title"),
            isBackButtonEnabled = isClosable,
            onBackClicked = onBackClicked,
        ),
        scrollable = false,
        infoViewMode = InfoViewViewMode.DRIVE,
    ) {
        DriveActivationContent(
            isParkIn = isParkIn,
            isElectric = isElectric,
            isEnabled = isEnabled,
            onPressStart = onPressStart,
            onClickAccepted = onClickAccepted,
            onPressStop = onPressStop,
            onClickNotAccepted = onClickNotAccepted,
            pressTimeThreshold = pressTimeThreshold,
        )
    }
}

@Composable
private fun DriveActivationContent(
    isParkIn: Boolean,
    isElectric: Boolean,
    isEnabled: Boolean,
    onPressStart: () -> Unit,
    onPressStop: () -> Unit,
    onClickAccepted: () -> Unit,
    onClickNotAccepted: () -> Unit,
    pressTimeThreshold: Duration,
) {
    // The outer column fills the screen, and the inner column takes all of it through weight(1f).
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Two padding calls apply a large top inset and medium horizontal insets; spacedBy puts a
        // large gap between the title, the text and the button area.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(top = Spacings.Large)
                .padding(horizontal = Spacings.Medium),
            verticalArrangement = Arrangement.spacedBy(Spacings.Large),
            horizontalAlignment = Alignment.Start,
        ) {
            BentleyText(
                modifier = Modifier.fillMaxWidth(),
                text = rpaStringResource(
                    if (isParkIn) {
                        "drive_activation_park_in_title"
                    } else {
                        "drive_activation_pullout_title"
                    },
                ),
                typography = BentleyTypography.h1.withColor(
                    color = BentleyTheme.colors.rpaPluginTextColor,
                ),
                textAlign = TextAlign.Center,
            )

            // A park-in always uses the park-in text whatever isElectric is. Otherwise isElectric
            // picks the variant: isParkIn false with isElectric true gives the electric pull-out
            // text.
            BentleyText(
                modifier = Modifier.fillMaxWidth(),
                text = rpaStringResource(
                    if (isParkIn) {
                        "drive_activation_park_in_text"
                    } else if (isElectric) {
                        "drive_activation_pullout_electric_text"
                    } else {
                        "drive_activation_pullout_combustion_text"
                    },
                ),
                typography = BentleyTypography.mediumNormal.withColor(
                    color = BentleyTheme.colors.rpaPluginTextColor,
                ),
            )

            // weight(1f) gives the button area all the height left after the two texts, and the
            // button is centred inside it.
            DriveActivationBodyFuSiContent(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                isParkIn = isParkIn,
                isElectric = isElectric,
                isEnabled = isEnabled,
                onPressStart = onPressStart,
                onClickAccepted = onClickAccepted,
                onPressStop = onPressStop,
                onClickNotAccepted = onClickNotAccepted,
                pressTimeThreshold = pressTimeThreshold,
            )
        }
    }
}

/**
 * Creates a closeable information banner and stores its reference before pushing it onto the
 * stack, so dismissBanner can later remove exactly this instance.
 */
private fun showBanner(
    title: String,
    text: String,
    stackState: CustomBannerStackState,
    banner: MutableState<BentleyRpaBanner?>,
) {
    val bannerRef = BentleyRpaBanner(
        type = RpaBannerType.INFORMATION,
        title = title,
        text = text,
        isCloseable = true,
    )

    banner.value = bannerRef

    stackState.showBanner(bannerRef)
}

/**
 * If no banner is stored, nothing is removed from the stack. Clearing the reference afterwards
 * makes a second call a no-op, for example when both the error effect and a new press dismiss the
 * banner.
 */
private fun dismissBanner(
    banner: MutableState<BentleyRpaBanner?>,
    stackState: CustomBannerStackState,
) {
    banner.value?.let {
        stackState.removeBanner(it)
    }
    banner.value = null
}
