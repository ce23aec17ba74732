/*
 * Last-mile errors; SharingFailed keeps the ActivityNotFoundException thrown when sharing finds no
 * activity.
 */
package uk.co.obtenix.mybentley.errorhandling

import android.content.ActivityNotFoundException

sealed class LastMileError : AppError() {
    class SharingFailed(val exception: ActivityNotFoundException) : LastMileError()
}
