/*
 * Compose UI for a back-camera preview with frame analysis and an optional torch toggle.
 * rememberCameraState makes a CameraState tied to the current lifecycle owner. CameraPreview
 * embeds a PreviewView through AndroidCameraPreview, which waits for the process camera provider
 * and then runs startCamera on the main executor. startCamera binds a preview and an ImageAnalysis
 * use case to the CameraState lifecycle, stores the resulting Camera and resumes the state, which
 * lets the torch button appear. The analyzer is closed when the CameraState reaches DESTROYED, and
 * bind failures go to onCameraError.
 */
package uk.co.obtenix.mybentley.camera

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.core.TorchState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import de.ixmevex.compose.theme.Spacings
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.addvehicle.vinscanner.ui.VINScannerError
import uk.co.obtenix.mybentley.common.data.WorkerHandler
import uk.co.obtenix.mybentley.common.data.asExecutor
import uk.co.obtenix.mybentley.device.VibrationManager
import uk.co.obtenix.mybentley.util.kotlin.SpecificLifecycleStateObserver

@Composable
fun CameraPreview(
    modifier: Modifier = Modifier,
    cameraState: CameraState,
    analyzer: ImageAnalyzer,
    onCameraError: (VINScannerError) -> Unit,
    content: @Composable () -> Unit = {}
) {
    Box(modifier = modifier.fillMaxWidth()) {
        AndroidCameraPreview(
            state = cameraState,
            analyzer = analyzer,
            onCameraError = onCameraError,
        )
        // camera is Compose state and stays null until startCamera binds, so the torch controls
        // appear only on the recomposition after a successful bind, and never on devices without a
        // flash unit.
        cameraState.camera?.cameraInfo?.let { cameraInfo ->
            if (cameraInfo.hasFlashUnit()) {
                // Observing the torch LiveData keeps the icon and the toggle in line with the
                // camera's reported torch state.
                val torchState by cameraInfo.torchState.observeAsState()

                Column(
                    modifier = Modifier.align(Alignment.BottomEnd),
                ) {
                    // The click sets the torch to the opposite of its observed state; a torchState
                    // still null counts as not ON, so the first press turns the torch on.
                    IconButton(
                        onClick = {
                            VibrationManager.vibrateWithAttributes(userTriggered = true)
                            cameraState.camera?.cameraControl?.enableTorch(torchState != TorchState.ON)
                        },
                        modifier = Modifier.padding(Spacings.spacing16).wrapContentSize(Alignment.Center),
                        content = {
                            if (torchState == TorchState.ON) {
                                Image(
                                    painter = painterResource(R.drawable.ic_torch_on),
                                    contentDescription = null
                                )
                            } else {
                                Image(
                                    painter = painterResource(R.drawable.ic_torch_off),
                                    contentDescription = null
                                )
                            }
                        }
                    )
                }
            }
        }
        // content is drawn last in the Box, so it sits over the preview and the torch button.
        content()
    }
}

@Composable
fun rememberCameraState(): CameraState {
    val lifecycleOwner = LocalLifecycleOwner.current

    // remember has no keys, so one CameraState, with its parent lifecycle observers, is created
    // per composition and kept across recompositions.
    return remember {
        CameraState(parentLifecycle = lifecycleOwner.lifecycle)
    }
}

@Composable
private fun AndroidCameraPreview(
    state: CameraState,
    analyzer: ImageAnalyzer,
    onCameraError: (VINScannerError) -> Unit
) {
    AndroidView(
        modifier = Modifier.fillMaxSize(),
        factory = { context ->
            PreviewView(context).apply {
                val mainExecutor = ContextCompat.getMainExecutor(context)
                // The observer is added when the view is created and closes the analyzer, which
                // releases its detector, once the CameraState lifecycle steps down to DESTROYED
                // with its parent.
                val cameraProviderFuture = ProcessCameraProvider.getInstance(context).apply {
                    // Release the analyzer once the camera lifecycle is destroyed
                    state.lifecycle.addObserver(
                        SpecificLifecycleStateObserver(Lifecycle.State.DESTROYED, {
                            analyzer.close()
                        })
                    )
                }
                // The listener runs on the main executor only after the provider future completes,
                // so get() in startCamera returns at once.
                cameraProviderFuture.addListener({
                    startCamera(cameraProviderFuture, this, analyzer, state, onCameraError)
                }, mainExecutor)
            }
        }
    )
}

private fun startCamera(
    cameraProviderFuture: ListenableFuture<ProcessCameraProvider>,
    previewView: PreviewView,
    analyzer: ImageAnalyzer,
    state: CameraState,
    onCameraError: (VINScannerError) -> Unit,
) {
    val cameraProvider = cameraProviderFuture.get()
    val preview = Preview.Builder().build()
        .also {
            it.setSurfaceProvider(previewView.surfaceProvider)
        }
    // Rotation is taken from the view's display at bind time, so analysed frames match the screen
    // orientation then.
    val imageAnalysis = ImageAnalysis.Builder()
        .setTargetRotation(previewView.display.rotation)
        .build().apply {
            // Frames are delivered on the executor derived from WorkerHandler, not on the main
            // executor used for binding.
            setAnalyzer(WorkerHandler.asExecutor(), analyzer)
        }
    val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
    try {
        // Clearing earlier bindings first keeps use cases from a previous view instance from
        // staying attached alongside the new ones.
        cameraProvider.unbindAll()
        val camera = cameraProvider.bindToLifecycle(
            lifecycleOwner = state,
            cameraSelector = cameraSelector,
            preview,
            imageAnalysis,
        )
        // Setting camera recomposes CameraPreview for the torch controls. onResume raises the
        // lifecycle from CREATED to RESUMED so streaming starts now rather than at the parent's
        // next ON_RESUME.
        state.camera = camera
        state.onResume()
    } catch (e: Exception) {
        L.logError(e) { "Start camera failed" }
        // Failures reach the caller as VINScannerError.Camera, and state.camera keeps its previous
        // value, which is null on a first bind.
        onCameraError(VINScannerError.Camera(e))
    }
}
