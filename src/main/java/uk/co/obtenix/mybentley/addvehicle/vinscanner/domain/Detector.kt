/*
 * Contract for VIN detectors: detect examines one rotated camera bitmap and reports failures
 * through a callback, and release frees resources.
 */
package uk.co.obtenix.mybentley.addvehicle.vinscanner.domain

import android.graphics.Bitmap
import uk.co.obtenix.mybentley.addvehicle.vinscanner.ui.VINScannerError

interface Detector {

    /**
     * Detect a VIN from a image bitmap.
     * [errorCallback] will be called on Error.
     */
    fun detect(bitmap: Bitmap, rotationDegrees: Int, errorCallback: (error: VINScannerError.Detector?) -> Unit)

    /**
     * Release any resources we're not using.
     */
    fun release()
}
