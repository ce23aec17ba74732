/*
 * Plain stand-in for the phone's camera and ML Kit's text recognition, which cannot run here (a
 * camera device and native code), and for the Play services check in front of them. The shadows
 * replace only what touches the device: StandInCameraProvider (CameraX's ProcessCameraProvider)
 * binds no camera and hands the app's own analyzer, kept by StandInImageAnalysis, a blank NV21
 * frame while the camera's lifecycle is resumed, the next one once the analyzer closes the last,
 * as CameraX does; StandInTextRecognition (ML Kit's TextRecognition.getClient) gives a recognizer
 * that reads [StandInCamera.text] in every image, as one word; StandInPlayServices reports Play
 * services present; StandInYuvImage keeps the bytes the analyzer hands to the JPEG encoder. The
 * app's analyzer, VIN detector and overlay run unchanged on them.
 */
package uk.co.obtenix.mybentley.vsr

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.media.Image
import android.os.Handler
import android.os.Looper
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.UseCase
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import androidx.camera.core.impl.utils.futures.Futures
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Tasks
import com.google.common.util.concurrent.ListenableFuture
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface
import java.io.OutputStream
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers

object StandInCamera {
    /** The text the camera sees: what the recognizer reads in each frame. */
    @Volatile
    var text: String = ""

    internal var analyzer: Pair<Executor, ImageAnalysis.Analyzer>? = null
}

@Implements(GoogleApiAvailability::class)
class StandInPlayServices {
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
}

@Implements(className = "androidx.camera.lifecycle.ProcessCameraProvider\$Companion")
class StandInCameraProviderCompanion {
    @Implementation
    fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = Futures.immediateFuture(
        ReflectionHelpers.callConstructor(
            ProcessCameraProvider::class.java,
            ReflectionHelpers.ClassParameter(Class.forName("androidx.camera.lifecycle.LifecycleCameraProviderImpl"), null),
        )
    )
}

@Implements(ImageAnalysis::class)
class StandInImageAnalysis {
    @Implementation
    fun setAnalyzer(executor: Executor, analyzer: ImageAnalysis.Analyzer) {
        StandInCamera.analyzer = executor to analyzer
    }
}

@Implements(ProcessCameraProvider::class)
class StandInCameraProvider {
    @Implementation
    fun unbindAll() {}

    @Implementation
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase): Camera {
        val (executor, analyzer) = StandInCamera.analyzer!!
        val main = Handler(Looper.getMainLooper())
        fun nextFrame() {
            main.postDelayed({
                val state = lifecycleOwner.lifecycle.currentState
                when {
                    state == Lifecycle.State.DESTROYED -> Unit
                    state.isAtLeast(Lifecycle.State.RESUMED) -> executor.execute { analyzer.analyze(Frame(::nextFrame)) }
                    else -> nextFrame()
                }
            }, 100)
        }
        nextFrame()
        // No camera controls or infos: the torch button asks cameraInfo, which is null here.
        return Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Camera::class.java)) { _, _, _ -> null } as Camera
    }
}

@Implements(TextRecognition::class)
class StandInTextRecognition {
    companion object {
        @JvmStatic
        @Implementation
        fun getClient(options: TextRecognizerOptionsInterface): TextRecognizer =
            Proxy.newProxyInstance(TextRecognizer::class.java.classLoader, arrayOf(TextRecognizer::class.java)) { _, method, _ ->
                when (method.name) {
                    "process" -> Tasks.forResult(read(StandInCamera.text))
                    "getDetectorType" -> 0
                    else -> null
                }
            } as TextRecognizer

        private fun read(text: String): Text {
            if (text.isBlank()) return Text("", emptyList<Text.TextBlock>())
            val element = Text.Element(text, Rect(), emptyList<Any>(), "und", null, 0f, 1f, emptyList<Any>())
            val line = Text.Line(text, Rect(), emptyList<Any>(), "und", null, listOf(element), 0f, 1f)
            return Text(text, listOf(Text.TextBlock(text, Rect(), emptyList<Any>(), "und", null, listOf(line))))
        }
    }
}

/** Keeps the bytes of each frame the app hands to the JPEG encoder, whose native code cannot run here. */
@Implements(YuvImage::class)
class StandInYuvImage {
    @RealObject
    private lateinit var yuvImage: YuvImage

    @Implementation
    fun compressToJpeg(rectangle: Rect, quality: Int, stream: OutputStream): Boolean {
        encoded = yuvImage.yuvData
        return false
    }

    companion object {
        @Volatile
        var encoded: ByteArray? = null
    }
}

/** A camera plane: rows of [rowStride] bytes, [pixelStride] bytes from one pixel to the next. */
internal fun plane(bytes: ByteArray, rowStride: Int, pixelStride: Int): ImageProxy.PlaneProxy = object : ImageProxy.PlaneProxy {
    override fun getRowStride() = rowStride
    override fun getPixelStride() = pixelStride
    override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
}

/** A YUV frame, by default a blank 640 x 480 one, turned by 90 degrees as a phone held upright gives it. */
internal class Frame(
    private val onClose: () -> Unit,
    private val frameWidth: Int = WIDTH,
    private val frameHeight: Int = HEIGHT,
    private val planes: Array<ImageProxy.PlaneProxy> = arrayOf(WIDTH * HEIGHT, WIDTH * HEIGHT / 2 - 1, WIDTH * HEIGHT / 2 - 1)
        .map { size -> plane(ByteArray(size) { 0x80.toByte() }, WIDTH, 1) }.toTypedArray(),
) : ImageProxy {

    private val info = object : ImageInfo {
        override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
        override fun getTimestamp() = System.nanoTime()
        override fun getRotationDegrees() = 90
        override fun populateExifData(exifBuilder: ExifData.Builder) {}
    }

    private val image = object : Image() {
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getWidth() = frameWidth
        override fun getHeight() = frameHeight
        override fun getTimestamp() = 0L
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes(): Array<Plane> = emptyArray()
        override fun close() {}
    }

    override fun close() = onClose()
    override fun getCropRect() = Rect(0, 0, frameWidth, frameHeight)
    override fun setCropRect(rect: Rect?) {}
    override fun getFormat() = ImageFormat.YUV_420_888
    override fun getHeight() = frameHeight
    override fun getWidth() = frameWidth
    override fun getPlanes() = planes
    override fun getImageInfo() = info
    override fun getImage() = image

    private companion object {
        const val WIDTH = 640
        const val HEIGHT = 480
    }
}
