/*
 * Top-level helpers for app integrity checks and for opening system screens. isAppSignatureValid
 * hashes each signing certificate with SHA-1, Base64-encodes the digest and compares it with
 * Secrets.appSignature. isDeviceRooted tests a fixed list of file paths. The remaining Context and
 * Activity extensions build implicit intents with FLAG_ACTIVITY_NEW_TASK and start them. The
 * location and browser helpers catch ActivityNotFoundException, and the browser one also reports
 * the failure through an optional UIPresenting.
 */
package uk.co.obtenix.mybentley.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.util.Base64
import java.io.File
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.backend.Secrets
import uk.co.obtenix.mybentley.errorhandling.NoSuchActivityError
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.ui.banner.presentSdkError
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs

/**
 * Checks whether the app has been signed by the expected signature.
 *
 * @param context [Context] instance.
 * @return [Boolean]: `true` if the app signature is valid, `false` otherwise.
 */
fun isAppSignatureValid(context: Context): Boolean {
    try {

        val info =
            context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_SIGNING_CERTIFICATES
            )

        // When signingInfo or its signer list is null, the check fails at once without logging.
        val signatures = info.signingInfo?.apkContentsSigners ?: return false

        // A single matching signer is enough for true, whatever the position of that signer.
        for (signature in signatures) {

            val messageDigest = MessageDigest.getInstance("SHA-1")
            messageDigest.update(signature.toByteArray())
            // NO_WRAP keeps the encoding on one line, and both sides are trimmed, so surrounding
            // whitespace in either value does not affect the match.
            val signatureBase64 = Base64.encodeToString(messageDigest.digest(), Base64.NO_WRAP).trim()
            if (signatureBase64 == Secrets.appSignature.trim()) {
                return true
            }
        }

    } catch (e: PackageManager.NameNotFoundException) {
        L.logError(e) { "AppSignature Validation failed" }
    } catch (e: NoSuchAlgorithmException) {
        L.logError(e) { "AppSignature Validation failed" }
    }
    // This is reached after a logged lookup or digest failure, or when no signer matches.
    return false
}

/**
 * Checks whether a known su binary exists on the device.
 */
val isDeviceRooted: Boolean
    get() {
        val locations = arrayOf(
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
        )
        // Only existence is tested, and the first path found ends the loop with true.
        for (location in locations) {
            if (File(location).exists()) {
                return true
            }
        }
        return false
    }

/**
 * Fire an implicit Intent to open the App's settings.
 *
 * @receiver [Context] instance.
 */
fun Context.openAppSettings() {

    val intent = Intent()

    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS

    // NEW_TASK lets a receiver that is not an Activity, such as the application context, start the
    // screen.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

    // The package scheme with the app's package name selects this app's details screen.
    val uri = Uri.fromParts("package", applicationContext.packageName, null)

    intent.data = uri

    startActivity(intent)
}

/**
 * Open Location Source Settings.
 */
fun Activity.openLocationSettings() {

    try {

        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)

        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        startActivity(intent)

        return
    } catch (exception: ActivityNotFoundException) {

        // When no location settings screen exists, only a warning is logged and the caller gets no
        // signal.
        L.logWarn(exception) { "openLocationSourceSettings: An exception occurred" }
    }
}

/**
 * Open an [url] in a browser.
 *
 * @param url [String]: URL.
 * @param uiPresenting [UIPresenting] instance.
 */
fun Context.openUrlInBrowser(url: String, uiPresenting: UIPresenting?) {

    try {

        L.logDebug { "openUrlInBrowser: $url" }

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

        // BROWSABLE limits matches to activities that accept links opened from a browser.
        intent.addCategory(Intent.CATEGORY_BROWSABLE)

        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        startActivity(intent)
    } catch (exception: ActivityNotFoundException) {

        L.logWarn(exception) { "openUrlInBrowser: An exception occurred: ${exception.message}" }

        // With a null uiPresenting the failure is only logged. Otherwise the user is shown string
        // resource t4 as an SDK error that wraps the exception.
        uiPresenting?.presentSdkError(
            R.string.t4.getStringWithArgs(),
            NoSuchActivityError(
                exception
            )
        )
    }
}

/**
 * Request to ignore battery optimizations.
 */
fun Context.requestIgnoreBatteryOptimizations() {

    // This helper catches nothing, so a missing handler's ActivityNotFoundException reaches the
    // caller.
    val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {

        flags = Intent.FLAG_ACTIVITY_NEW_TASK

        // The package Uri names this app as the one to exempt.
        data = Uri.fromParts("package", applicationContext.packageName, null)
    }

    startActivity(intent)
}
