/*
 * Builds the Bentley-styled Compose screens for the remote park assist flow by wrapping each
 * screen function in one shared shell. Every override passes its modifier and view model unchanged
 * to the matching screen, nested inside the Bentley base and RPA themes, a banner stack state and
 * composition locals for the translator and link opener. While a screen is in composition the
 * shell also makes the host activity's system bars transparent, and it puts the earlier colours
 * back when the screen leaves.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin

import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import de.ixmevex.bentleyui.theme.BaseTheme
import technology.cariad.cat.lcclog.logWarn
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.OpenLinkProvider
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.LocalOpenLinkProvider
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.infoview.ProvideLocalBannerStackState
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley.BentleyRpaTheme
import technology.cariad.cat.remoteparkassist.plugin.RPAScreenCreator
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.ConnectionEstablishmentViewModel
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.DriveActivationViewModel
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.DriveCorrectionViewModel
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.ParkingFailedViewModel
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.ParkingFinishedViewModel
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.ScenarioSelectionAndDriveViewModel
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.TouchDiagnosisViewModel

/**
 * Both constructor values are kept for the creator's lifetime and reach every screen through
 * composition locals, not through screen parameters.
 */
internal class BentleyRPAScreenCreator(
    private val openLinkProvider: OpenLinkProvider,
    private val translator: Translator,
) : RPAScreenCreator {
    /**
     * Content can read LocalTranslator and the open-link provider only because the
     * CompositionLocalProvider encloses the Box. The translator argument is what gets provided,
     * while openLinkProvider comes from the constructor property.
     */
    @Composable
    private fun ProvideTranslatorAndSetupScreens(
        translator: Translator,
        theme: SystemBarTheme,
        content: @Composable () -> Unit
    ) = BaseTheme {
        BentleyRpaTheme {
            ProvideLocalBannerStackState {
                // LocalOpenLinkProvider supplies the key, and the constructor's
                // openLinkProvider is bound to it, so every wrapped screen sees the same instance.
                CompositionLocalProvider(
                    LocalTranslator provides translator,
                    LocalOpenLinkProvider provides openLinkProvider
                ) {
                    // Applied only to the outer Box; the caller's modifier is not used here but is
                    // passed through to the screen itself.
                    val topLevelModifier: Modifier = Modifier
                        .fillMaxSize()
                        .statusBarsPadding()
                        .navigationBarsPadding()

                    // Runs inside the providers, once per wrapped screen, so each screen entry
                    // changes the bar colours and each exit restores them.
                    SetupSystemColors()

                    Box(
                        modifier = topLevelModifier,
                        contentAlignment = Alignment.Center
                    ) {
                        content()
                    }
                }
            }
        }
    }

    @Composable
    private fun SetupSystemColors() {
        val context = LocalContext.current
        // Keyed on context, so a new context disposes the old effect, restoring colours, before
        // capturing again.
        DisposableEffect(context) {
            if (context is ComponentActivity) {
                val window = context.window

                // Read before enableEdgeToEdge runs, so onDispose restores exactly the colours the
                // window had when this effect started.
                @Suppress("DEPRECATION")
                val originalStatusBarColor = window.statusBarColor

                @Suppress("DEPRECATION")
                val originalNavBarColor = window.navigationBarColor

                // Transparent status and navigation bars
                context.enableEdgeToEdge(
                    SystemBarStyle.dark(0),
                    SystemBarStyle.dark(0),
                )
                // Runs when the screen leaves composition or the context key changes.
                onDispose {
                    window.statusBarColor = originalStatusBarColor
                    window.navigationBarColor = originalNavBarColor
                }
            } else {
                // With a non-activity context the bars stay untouched and only a warning is
                // logged.
                logWarn("BentleyRPAPlugin", null) {
                    """Could not change system status+navigation bar colors as provided context is not of expected type androidx.application.ComponentActivity. actual=$context"""
                }
                // DisposableEffect must still return a dispose result, so an empty one is given
                // because nothing was changed.
                onDispose { }
            }
        }
    }

    @Composable
    override fun showConnectionEstablishment(
        modifier: Modifier,
        viewModel: ConnectionEstablishmentViewModel
    ) = ProvideTranslatorAndSetupScreens(translator, SystemBarTheme.Default) {
        technology.cariad.cat.remoteparkassist.bentleyplugin.screens.ConnectionEstablishmentScreen(modifier, viewModel)
    }

    @Composable
    override fun showTouchDiagnosis(
        modifier: Modifier,
        viewModel: TouchDiagnosisViewModel
    ) = ProvideTranslatorAndSetupScreens(translator, SystemBarTheme.Default) {
        technology.cariad.cat.remoteparkassist.bentleyplugin.screens.TouchDiagnosisScreen(modifier, viewModel)
    }

    @Composable
    override fun showDriveActivation(
        modifier: Modifier,
        viewModel: DriveActivationViewModel
    ) = ProvideTranslatorAndSetupScreens(translator, SystemBarTheme.Default) {
        technology.cariad.cat.remoteparkassist.bentleyplugin.screens.DriveActivationScreen(modifier, viewModel)
    }

    /**
     * The only screen that passes SystemBarTheme.Drive; all the others pass Default.
     */
    @Composable
    override fun showDriveCorrection(
        modifier: Modifier,
        viewModel: DriveCorrectionViewModel
    )  = ProvideTranslatorAndSetupScreens(translator, SystemBarTheme.Drive) {
        technology.cariad.cat.remoteparkassist.bentleyplugin.screens.drive.DriveCorrectionScreen(modifier, viewModel)
    }

    @Composable
    override fun showScenarioSelectionAndDrive(
        modifier: Modifier,
        viewModel: ScenarioSelectionAndDriveViewModel
    ) = ProvideTranslatorAndSetupScreens(translator, SystemBarTheme.Default) {
        technology.cariad.cat.remoteparkassist.bentleyplugin.screens.drive.ScenarioSelectionAndDriveScreenUI(modifier, viewModel)
    }

    @Composable
    override fun showParkingFailed(
        modifier: Modifier,
        viewModel: ParkingFailedViewModel
    ) = ProvideTranslatorAndSetupScreens(translator, SystemBarTheme.Default) {
        technology.cariad.cat.remoteparkassist.bentleyplugin.screens.ParkingFailedScreen(modifier, viewModel)
    }

    @Composable
    override fun showParkingFinished(
        modifier: Modifier,
        viewModel: ParkingFinishedViewModel
    ) = ProvideTranslatorAndSetupScreens(translator, SystemBarTheme.Default) {
        // Same wrapping as the other screens, with this screen taken from the parkingfinished
        // package.
        technology.cariad.cat.remoteparkassist.bentleyplugin.screens.parkingfinished.ParkingFinishedScreen(modifier, viewModel)
    }
}
