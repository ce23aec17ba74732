/*
 * Gathers app version data from the installed package and a fixed version string, and builds the
 * user agent from them. packageInfo is looked up anew on every access, and the code and name
 * getters fall back to 0 and an empty string when it is null.
 */
package uk.co.obtenix.mybentley.gem

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import kotlin.KotlinVersion
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.ApplicationContextProvider

object VersionInformation {

    fun getAppVersion() = "5.19.0"

    fun getVersionCode(): Long = packageInfo?.longVersionCode ?: 0L

    fun getVersionName() = packageInfo?.versionName ?: ""

    /**
     * Parses the numeric part before any "-" suffix into a [KotlinVersion];
     * missing parts are 0, unparsable input yields 0.0.0.
     */
    fun String.toKotlinVersion(): KotlinVersion {
        val version = KotlinVersion(0, 0, 0)
        return try {
            // For example "5.19.0-beta" becomes 5, 19, 0 and "5.19" becomes 5.19.0; "5.x" or a
            // component above 255 throws and is caught, giving 0.0.0.
            val parts = substringBefore("-").split(".").map { it.toInt() }
            KotlinVersion(parts.getOrNull(0) ?: 0, parts.getOrNull(1) ?: 0, parts.getOrNull(2) ?: 0)
        } catch (e: Exception) {
            L.logWarn(e) { "Failed to parse version $this" }
            version
        }
    }

    /**
     * With packageInfo unavailable the build part reads "(Build 0)".
     */
    fun getUserAgent(): String {
        return "row-Android-release/${getAppVersion()} " +
                "(Build ${getVersionCode()}) Android/${Build.VERSION.RELEASE}"
    }

    val packageInfo: PackageInfo?
        get() {
            @Suppress("DEPRECATION")
            return try {
                // Android 13 and later take PackageInfoFlags; older releases use the int-flag
                // overload, whose deprecation warning is suppressed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    with(ApplicationContextProvider) {
                        applicationContext.packageManager.getPackageInfo(
                            applicationContext.packageName, PackageManager.PackageInfoFlags.of(0L)
                        )
                    }
                } else {
                    with(ApplicationContextProvider) {
                        applicationContext.packageManager.getPackageInfo(
                            applicationContext.packageName, 0
                        )
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                // Only a missing package is caught; any other exception from the package manager
                // reaches the caller.
                L.logError(e) { "packageInfo: The package info could not be retrieved!" }
                null
            }
        }
}
