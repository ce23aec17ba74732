/*
 * Answers two device queries through the application context's PackageManager: whether a named
 * package is installed, and whether any activity can open an http URI. On API 33 (Tiramisu) and
 * newer each query uses the flags-object overload, and below that the deprecated int-flag
 * overload, with the same flag value either way.
 */
package uk.co.obtenix.mybentley.util

import android.content.Intent
import android.net.Uri
import android.os.Build
import uk.co.obtenix.mybentley.ApplicationContextProvider

object PackageManager {

    /** Checks if the given package [packageName] is installed. */
    fun isPackageInstalled(packageName: String) =
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ApplicationContextProvider.applicationContext.packageManager.getPackageInfo(
                    packageName,
                    android.content.pm.PackageManager.PackageInfoFlags.of(
                        android.content.pm.PackageManager.GET_META_DATA.toLong()
                    )
                )
            } else {
                @Suppress("DEPRECATION")
                ApplicationContextProvider.applicationContext.packageManager.getPackageInfo(
                    packageName,
                    android.content.pm.PackageManager.GET_META_DATA
                )
            }

            // This line is reached only when getPackageInfo did not throw NameNotFoundException.
            // The returned info itself is not used.
            true
        } catch (exception: android.content.pm.PackageManager.NameNotFoundException) {
            false
        }

    fun hasBrowserApp() =
        Intent(Intent.ACTION_VIEW, Uri.parse("http://")).let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ApplicationContextProvider.applicationContext.packageManager.resolveActivity(
                    it,
                    android.content.pm.PackageManager.ResolveInfoFlags.of(
                        android.content.pm.PackageManager.MATCH_DEFAULT_ONLY.toLong()
                    )
                )
            } else {
                @Suppress("DEPRECATION")
                ApplicationContextProvider.applicationContext.packageManager.resolveActivity(
                    it,
                    android.content.pm.PackageManager.MATCH_DEFAULT_ONLY
                )
            } != null
        }
}
