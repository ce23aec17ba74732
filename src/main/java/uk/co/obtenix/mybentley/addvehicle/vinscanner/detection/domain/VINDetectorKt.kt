/*
 * Checks whether Play services is available for this activity. If it is not, shows the platform's
 * resolution dialog and reports the error code. Returns true only on SUCCESS.
 */
@file:JvmName("VINDetectorKt")

package uk.co.obtenix.mybentley.addvehicle.vinscanner.detection.domain

import android.app.Activity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

fun Activity.checkGooglePlayServices(onGooglePlayServicesError: (errorCode: Int) -> Unit): Boolean {
    val errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
    val isGooglePlayServicesAvailable = ConnectionResult.SUCCESS == errorCode

    if (!isGooglePlayServicesAvailable) {
        // getErrorDialog can return null, in which case only the callback runs.
        GoogleApiAvailability.getInstance()
            .getErrorDialog(this, errorCode, 9001)
            ?.show()

        onGooglePlayServicesError(errorCode)
    }

    return isGooglePlayServicesAvailable
}
