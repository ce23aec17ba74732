/*
 * Decides whether to offer a banner that leads to the battery optimization exemption request, and
 * shows it. showHintIfNeeded checks a persisted flag, the SDK level and the power settings
 * permission, records the flag, then calls showBanner. showBanner can also be called directly, and
 * it does not read or write the flag.
 */
package uk.co.obtenix.mybentley.rhmi

import android.os.Build
import de.ixmevex.compose.widgets.Banner
import de.ixmevex.bentleyui.components.BannerGroup
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.ui.banner.BannerPresenting
import uk.co.obtenix.mybentley.ui.banner.presentInformation
import uk.co.obtenix.mybentley.util.kotlin.getString
import uk.co.obtenix.mybentley.util.permissions.Permissions
import uk.co.obtenix.mybentley.util.requestIgnoreBatteryOptimizations

/**
 * Shows a one-time hint banner on API level 31 and higher.
 */
object BackgroundConnectionHintNotification {

    fun showHintIfNeeded(
        uiPresenting: UIPresenting?,
    ) {
        // The flag is checked first, so once it is set, neither the SDK check nor the permission
        // lookup runs again.
        if (Preferences.rhmiBackgroundConnectionHintShown.value.not() && shouldShowHint()) {
            // The flag is saved before the banner is shown, so a null uiPresenting still marks the
            // hint as shown.
            Preferences.rhmiBackgroundConnectionHintShown.value = true
            showBanner(uiPresenting)
        }
    }

    fun showBanner(uiPresenting: BannerPresenting?) {
        uiPresenting?.presentInformation(
            title = getString(R.string.rhmi_background_connection_hint_title),
            message = getString(R.string.rhmi_background_connection_hint_description),
            action = Banner.Action(getString(R.string.rhmi_background_connection_hint_action)) {
                // Tapping the banner action requests the exemption using the application context.
                ApplicationContextProvider.applicationContext.requestIgnoreBatteryOptimizations()
            },
            group = BannerGroup.SETTINGS
        )
    }

    fun shouldShowHint(): Boolean {
        return isSdkSupported() && Permissions.powerSettings.isRestricted
    }

    fun isSdkSupported(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    }
}
