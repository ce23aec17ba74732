/*
 * Exposes the installed app version and records that the what's-new screen has been seen, storing
 * that version in preferences before telling observers to dismiss.
 */
package uk.co.obtenix.mybentley.whatsnew.ui.viewmodel

import android.content.pm.PackageManager
import android.os.Build

import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.signal.SignalEmitter
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel

class WhatsNewViewModel : AndroidViewModel() {

    val dismissSignal = SignalEmitter()

    /**
     * Read once at construction; API 33 and later need the PackageInfoFlags overload, while older
     * releases use the deprecated int-flag overload.
     */
    @Suppress("DEPRECATION")
    val versionName: String? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            ApplicationContextProvider.applicationContext.packageManager.getPackageInfo(ApplicationContextProvider.applicationContext.packageName, PackageManager.PackageInfoFlags.of(0)).versionName
        else
            ApplicationContextProvider.applicationContext.packageManager.getPackageInfo(ApplicationContextProvider.applicationContext.packageName, 0).versionName

    fun markAsSeen() {
        Preferences.hasUserFinishedWhatsNew.store(true)
        Preferences.whatsNewAppVersion.value = versionName
        // Fires only after both preferences are written, so observers see the updated state.
        dismissSignal.propagate()
    }
}
