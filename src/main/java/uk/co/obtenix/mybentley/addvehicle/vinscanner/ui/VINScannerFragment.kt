/*
 * Shows a full-screen camera preview that reads a VIN, but only after a Google Play Services check
 * succeeds; if the check fails, the screen is popped. Camera frames go to a
 * ScanWindowImageAnalyzer that wraps a VINDetector built with the view model's regex. The analyzer
 * gets the overlay view through a lambda, because Compose's AndroidView factory creates that view
 * later. On a hit the camera pauses and the overlay animates; only then is the VIN written to the
 * shared AddVehicleViewModel and the confirm screen requested. Camera and detector failures pop
 * the back stack, show a banner and log the exception.
 */
package uk.co.obtenix.mybentley.addvehicle.vinscanner.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.bentleyui.components.BannerGroup
import de.ixmevex.compose.widgets.BentleyStringText
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.addvehicle.ui.AddVehicleFragmentItem
import uk.co.obtenix.mybentley.addvehicle.ui.viewmodel.AddVehicleViewModel
import uk.co.obtenix.mybentley.addvehicle.vinscanner.detection.domain.VINDetector
import uk.co.obtenix.mybentley.addvehicle.vinscanner.detection.domain.checkGooglePlayServices
import uk.co.obtenix.mybentley.analytics.fragmentTag
import uk.co.obtenix.mybentley.camera.CameraPreview
import uk.co.obtenix.mybentley.camera.CameraState
import uk.co.obtenix.mybentley.camera.ImageAnalyzer
import uk.co.obtenix.mybentley.camera.ScanWindowImageAnalyzer
import uk.co.obtenix.mybentley.camera.rememberCameraState
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.device.VibrationManager
import uk.co.obtenix.mybentley.fragment.restorableState
import uk.co.obtenix.mybentley.ui.banner.presentError
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.compose.setupBackBehaviour
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.kotlin.getAppString

class VINScannerFragment : BaseFragment() {

    /**
     * Stored through restorableState under a key built from the view model's class name; create
     * sets it, and both createImageAnalyzer and the back handler read it.
     */
    private var viewModel: AddVehicleViewModel by restorableState("viewModel<${AddVehicleViewModel::class.simpleName}>")

    override var title: String? = getAppString(R.string.vin_scanner_screen_title)

    /**
     * Bound once as a function value, so every recomposition passes the same handler to
     * checkGooglePlayServices.
     */
    private val playServicesErrorHandler: (playServicesCode: Int) -> Unit =
        this::onPlayServicesError

    /**
     * Assigned only inside the AndroidView factory in composeOverlayView.
     */
    private lateinit var cameraOverlay: VINCameraOverlay

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return bentleyComposeViewForBaseFragment(inflater) {
            composeContent()
        }
    }

    @Composable
    private fun composeContent() {
        // When the fragment has no activity, no camera content is built, though the back handler
        // below is still registered.
        activity?.also {
            // The camera state and analyzer are only created when the check returns true;
            // otherwise playServicesErrorHandler is handed the check's code.
            if (it.checkGooglePlayServices(playServicesErrorHandler)) {
                val cameraState = rememberCameraState()
                // remember keeps one analyzer, and so one VINDetector, across recompositions
                // instead of building a new detector each time.
                val imageAnalyzer = remember { createImageAnalyzer(cameraState) }

                this@VINScannerFragment.ToolbarContent(
                    title = composeString(R.string.vin_scanner_toolbar_title),
                ) {
                    composeCameraPreview(cameraState = cameraState, imageAnalyzer = imageAnalyzer)
                }
            }
        }

        // Registered whether or not the camera was shown, so back always goes through the view
        // model's fragmentDelegate with this fragment's class name.
        setupBackBehaviour {
            viewModel.fragmentDelegate?.onBackPressed(fragmentTag())
            true
        }
    }

    @Composable
    private fun composeCameraPreview(cameraState: CameraState, imageAnalyzer: ImageAnalyzer) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CameraPreview(
                cameraState = cameraState,
                analyzer = imageAnalyzer,
                onCameraError = { handleCameraError(it as VINScannerError.Camera) }
            ) {
                composeOverlayView()
            }
            // Vertical bias 0.12 places the text at (1 + 0.12) / 2 = 56% of the free height, just
            // below centre; the 76dp top padding then pushes it further down.
            BentleyStringText(
                composeString(R.string.vin_scanner_instruction),
                modifier = Modifier
                    .align(BiasAlignment(0f, 0.12f))
                    .padding(top = 76.dp),
                typography = BentleyTypography.content.withColor(BentleyTheme.colors.onSurface)
            )
        }
    }

    @Composable
    private fun composeOverlayView() {
        // Each time the factory runs, cameraOverlay is replaced with the newly created view.
        AndroidView(factory = { context ->
            VINCameraOverlay(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )

                cameraOverlay = this
            }
        })
    }

    private fun createImageAnalyzer(cameraState: CameraState): ImageAnalyzer {
        // The callback captures cameraState, so a detection can pause the same camera that
        // produced the frame.
        val vinDetector =
            VINDetector(ApplicationContextProvider.applicationContext, viewModel.vinRegex, vinDetectedCallback = {
                onVinDetected(cameraState, it)
            })
        // The overlay is passed as a lambda and read at analysis time, because cameraOverlay is
        // only set once the overlay has been composed.
        val analyzer = ScanWindowImageAnalyzer(vinDetector, { cameraOverlay }) { vinScanningDetectorError ->
            handleDetectorError(vinScanningDetectorError)
        }
        return analyzer
    }

    private fun onPlayServicesError(playServicesCode: Int) {
        // The error object is built only to carry the code into the log message; unlike camera and
        // detector errors, no banner is shown.
        val error = VINScannerError.GooglePlayServicesError(playServicesCode, ContextualizedErrorContext())
        uiPresenting?.popBackStack()
        L.logError {
            "googlePlayServicesError(): Exception while detecting VIN playServicesCode: ${error.playServicesCode}"
        }
    }

    private fun onVinDetected(cameraState: CameraState, vin: String) {
        VibrationManager.vibrate(false)
        // Pause the camera before showing the detection animation.
        cameraState.onPause()

        // The VIN is stored and navigation requested only in the animation's completion callback,
        // so the confirm screen opens after the animation.
        cameraOverlay.startDetectedAnimation {
            viewModel.vinText.value = vin
            viewModel.fragmentDelegate?.showItem(AddVehicleFragmentItem.VIN_SCANNER_CONFIRM)
        }
    }

    private fun handleCameraError(cameraError: VINScannerError.Camera) {
        // The pop and the banner both depend on uiPresenting; if it is null, the error is
        // still logged.
        uiPresenting?.popBackStack()
        showErrorBanner()

        L.logError(
            throwable = cameraError.exception,
            message = { "cameraError(): Exception while detecting VIN" }
        )
    }

    private fun handleDetectorError(detectorError: VINScannerError.Detector) {
        uiPresenting?.popBackStack()
        showErrorBanner()

        L.logError(
            throwable = detectorError.exception,
            message = { "detectorError(): Exception while detecting VIN" }
        )
    }

    private fun showErrorBanner() = uiPresenting?.presentError(
        title = getAppString(R.string.vin_scanner_error_title),
        message = getAppString(R.string.vin_scanner_error_message),
        group = BannerGroup.ADD_VEHICLE
    )

    companion object {
        // This is the only place the view model is assigned; a fragment constructed directly has
        // no viewModel set.
        fun create(viewModel: AddVehicleViewModel) = VINScannerFragment().apply {
            this.viewModel = viewModel
        }
    }
}
