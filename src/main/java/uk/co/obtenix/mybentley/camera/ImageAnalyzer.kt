/*
 * CameraX frame analyzer that owns a Detector; close releases it, and CameraPreview calls close on
 * lifecycle destruction.
 */
package uk.co.obtenix.mybentley.camera

import androidx.camera.core.ImageAnalysis
import uk.co.obtenix.mybentley.addvehicle.vinscanner.domain.Detector

interface ImageAnalyzer : ImageAnalysis.Analyzer {
    val detector: Detector

    fun close() {
        detector.release()
    }
}
