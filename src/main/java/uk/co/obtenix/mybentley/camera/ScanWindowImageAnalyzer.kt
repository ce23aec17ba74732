/*
 * Turns each CameraX analysis frame into a bitmap cut to the overlay's scan window and passes it
 * to the detector. analyze reads the overlay rectangle for every frame through
 * cameraOverlayGetter and crops the frame with toCroppedBitmap. It then calls Detector.detect with
 * that bitmap and the frame's rotation. A frame is closed at once if it has no image; otherwise
 * handleScanResult closes it once the detector calls back, and any error is logged before it
 * reaches errorCallback.
 */
package uk.co.obtenix.mybentley.camera

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.RectF
import android.graphics.YuvImage

import androidx.camera.core.ImageProxy

import java.io.ByteArrayOutputStream

import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.extensions.warnSdkError

import uk.co.obtenix.mybentley.addvehicle.vinscanner.domain.Detector
import uk.co.obtenix.mybentley.addvehicle.vinscanner.ui.VINCameraOverlay
import uk.co.obtenix.mybentley.addvehicle.vinscanner.ui.VINScannerError
import androidx.core.graphics.toRect

class ScanWindowImageAnalyzer(override val detector: Detector,
                              private val cameraOverlayGetter: () -> VINCameraOverlay,
                              private val errorCallback: (VINScannerError.Detector) -> Unit) : ImageAnalyzer {

    @SuppressLint("UnsafeOptInUsageError", "RestrictedApi")
    override fun analyze(imageProxy: ImageProxy) {
        // A proxy without a backing image is still closed, because CameraX sends no further frames
        // to the analyzer until each one is closed.
        if (imageProxy.image != null) {
            val scanBitmap = imageProxy.toCroppedBitmap(cameraOverlayGetter().getScanWindowRect())
            // The proxy stays open until the detector's callback runs, so no new frame arrives for
            // analysis while a detection is still running.
            detector.detect(scanBitmap, imageProxy.imageInfo.rotationDegrees) { e ->
                handleScanResult(imageProxy, e)
            }
        } else {
            imageProxy.close()
        }
    }

    /**
     * A null e means the detection succeeded; the proxy is closed in both cases.
     */
    private fun handleScanResult(imageProxy: ImageProxy, e: VINScannerError.Detector?) {
        if (e != null) {
            L.warnSdkError(e, message = { processingFailedMessage() })
            errorCallback(e)
        }
        imageProxy.close()
    }

    private fun ImageProxy.toCroppedBitmap(normalizedScanRect: RectF): Bitmap {

        /**
         * The overlay's top/bottom are mapped onto the image's x axis and its left/right onto the
         * image's y axis. Scaling the near sides by [SCALING_FACTOR] and the far sides by its
         * complement widens the rectangle on each of its 4 sides, so that it encompasses the whole
         * scan rectangle defined in the camera overlay.
         */
        val SCALING_FACTOR = 0.99f
        // Example with width 1000: a normalized top of 0.4 gives left 0.4*0.99*1000 = 396, and a
        // bottom of 0.6 gives right 0.6*1.01*1000 = 606. Results are clamped to the range 0 to
        // size minus one.
        val cropRect = RectF(
            (normalizedScanRect.top * SCALING_FACTOR * width).coerceAtLeast(0f),
            (normalizedScanRect.left * SCALING_FACTOR * height).coerceAtLeast(0f),
            (normalizedScanRect.bottom * (1 + (1 - SCALING_FACTOR)) * width).coerceAtMost(width - 1f),
            (normalizedScanRect.right * (1 + (1 - SCALING_FACTOR)) * height).coerceAtMost(height - 1f),
        )
        // Builds the NV21 array from the width bytes of each row of plane 0, then V (plane 2) and
        // U (plane 1) interleaved at half resolution; row and pixel strides skip any padding.
        val yPlane = planes[0]
        val uPlane = planes[1]
        val vPlane = planes[2]
        val ySize = width * height
        val nv21ByteArray = ByteArray(ySize + 2 * (width / 2) * (height / 2))
        val yBuffer = yPlane.buffer
        for (row in 0 until height) {
            yBuffer.position(row * yPlane.rowStride)
            yBuffer.get(nv21ByteArray, row * width, width)
        }
        val vBuffer = vPlane.buffer
        val uBuffer = uPlane.buffer
        val vRowStride = vPlane.rowStride
        val vPixelStride = vPlane.pixelStride
        val uRowStride = uPlane.rowStride
        val uPixelStride = uPlane.pixelStride
        var vuIndex = ySize
        for (row in 0 until height / 2) {
            for (col in 0 until width / 2) {
                nv21ByteArray[vuIndex++] = vBuffer.get(row * vRowStride + col * vPixelStride)
                nv21ByteArray[vuIndex++] = uBuffer.get(row * uRowStride + col * uPixelStride)
            }
        }
        val byteArrayOutputStream = ByteArrayOutputStream()
        // The JPEG encoder crops to cropRect at full quality, so only the scan window is encoded
        // and then decoded back into a bitmap.
        YuvImage(
            nv21ByteArray,
            ImageFormat.NV21,
            width,
            height,
            null
        ).compressToJpeg(
            cropRect.toRect(),
            100,
            byteArrayOutputStream
        )
        val jpegBytes = byteArrayOutputStream.toByteArray()
        val bitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.size)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, null, true)
    }

    private companion object {
        fun processingFailedMessage(): String = "process: processing image failed"
    }
}
