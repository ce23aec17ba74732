/*
 * Reports whether fine or coarse location permission is granted; fine is checked first and coarse
 * only when fine is missing, so either grant alone yields true.
 */
package technology.cariad.cat.locationkit;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public abstract class LocationUtil {

    public static boolean hasLocationPermission(final Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else
            return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

}
