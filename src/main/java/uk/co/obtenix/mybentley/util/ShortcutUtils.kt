/*
 * Publishes launcher shortcuts whose intents open MainActivity with a KEY_EXTRA_SHORTCUT extra,
 * and turns that extra's value back into an AppNavigationEvent. The values passed to
 * createShortcutIntent must match the branches in resolveShortcutEvent. The shortcut IDs built in
 * publishDynamicShortcuts must appear in removeShortcuts for the shortcuts to be withdrawn.
 * Publishing happens only while LoginManager reports the backend enabled.
 */
package uk.co.obtenix.mybentley.util

import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.MainActivity
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.CarFinder
import uk.co.obtenix.mybentley.common.domain.ContactTarget
import uk.co.obtenix.mybentley.common.domain.General
import uk.co.obtenix.mybentley.common.domain.GeneralProfileTarget
import uk.co.obtenix.mybentley.common.domain.LoggedIn
import uk.co.obtenix.mybentley.common.domain.Navigation
import uk.co.obtenix.mybentley.common.domain.NavigationSearch
import uk.co.obtenix.mybentley.common.domain.Profile
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.util.kotlin.resolveString

// Helpers to resolve shortcut events into app navigation and to publish or remove dynamic launcher shortcuts

fun createShortcutIntent(extra: String) = Intent(ApplicationContextProvider.applicationContext, MainActivity::class.java).apply {
    // CLEAR_TASK together with NEW_TASK clears any existing task before the activity starts, so a
    // shortcut always opens MainActivity on a fresh task rather than on top of the current
    // screens.
    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
            Intent.FLAG_ACTIVITY_CLEAR_TASK or
            Intent.FLAG_ACTIVITY_NEW_TASK or
            Intent.FLAG_ACTIVITY_SINGLE_TOP
    putExtra("KEY_EXTRA_SHORTCUT", extra)
    // ShortcutInfo.Builder rejects an intent without an action, so ACTION_VIEW is set here.
    action = Intent.ACTION_VIEW
}

/** Resolve [shortCutKey] to a [AppNavigationEvent] that points to the appropriate place in the App
 *  @return a [AppNavigationEvent] which should be consumed to handle the intent
 */
fun resolveShortcutEvent(shortCutKey: String?): AppNavigationEvent? {

    // A null key, or any value that matches no branch, takes the else branch and returns null, so
    // callers must treat null as no navigation. For example, "KEY_EXTRA_CAR_FINDER" gives a
    // LoggedIn event wrapping Navigation with CarFinder.
    return when(shortCutKey) {

        "KEY_EXTRA_OPEN_SEARCH" -> AppNavigationEvent(LoggedIn(
                                                        Navigation(
                                                            NavigationSearch()
                                                        )))

        "KEY_EXTRA_CAR_FINDER" ->  AppNavigationEvent(LoggedIn(
                                                        Navigation(
                                                            CarFinder()
                                                        )))

        "KEY_EXTRA_OPEN_CONTACT" -> AppNavigationEvent(LoggedIn(
                                                        Profile(
                                                            General(
                                                                GeneralProfileTarget.Contact(
                                                                    ContactTarget.CallBentley()
                                                                ))))
                                                )

        else -> { L.logWarn { "getShortcutTypeFromIntent(): Unknown ShortcutType" }; null }
    }
}

/**
 * Removes dynamic shortcuts by ID. The list has the three IDs that publishDynamicShortcuts adds,
 * plus "DEBUG", which it never adds.
 */
fun removeShortcuts(shortcutManager: ShortcutManager) {
    L.logInfo { "remove shortcuts" }
    shortcutManager.removeDynamicShortcuts(listOf(
        "SEARCH",
        "CONTACT",
        "CAR_FINDER",
        "DEBUG"
    ))
}

fun publishDynamicShortcuts(shortcutManager: ShortcutManager) {
    val context = ApplicationContextProvider.applicationContext

    val shortcutInfoList = mutableListOf<ShortcutInfo>()

    // With the backend disabled nothing is built or added. Dynamic shortcuts published earlier
    // stay in place unless removeShortcuts is called.
    if (LoginManager.isBackendEnabled()) {

        // Each shortcut pairs a launcher ID with the extra value that resolveShortcutEvent
        // expects, here "SEARCH" with "KEY_EXTRA_OPEN_SEARCH". The labels are resolved from string
        // resources at the moment of publishing.
        createShortcutIntent("KEY_EXTRA_OPEN_SEARCH").let { extraIntent ->
            ShortcutInfo.Builder(context, "SEARCH")
                .setShortLabel(resolveString(R.string.shortcutSearchShortLabel))
                .setLongLabel(resolveString(R.string.shortcutSearchLongLabel))
                .setIcon(
                    Icon.createWithResource(context,
                        R.drawable.shortcutSearchIcon
                    )
                )
                .setIntent(extraIntent)
                .build().apply { shortcutInfoList.add(this) }
        }

        createShortcutIntent("KEY_EXTRA_CAR_FINDER").let { extraIntent ->
            ShortcutInfo.Builder(context, "CAR_FINDER")
                .setShortLabel(resolveString(R.string.shortcutCarFinderShortLabel))
                .setLongLabel(resolveString(R.string.shortcutCarFinderLongLabel))
                .setIcon(
                    Icon.createWithResource(context,
                        R.drawable.shortcutCarFinderIcon
                    )
                )
                .setIntent(extraIntent)
                .build().apply { shortcutInfoList.add(this) }
        }

        createShortcutIntent("KEY_EXTRA_OPEN_CONTACT").let { extraIntent ->
            ShortcutInfo.Builder(context, "CONTACT")
                .setShortLabel(resolveString(R.string.shortcutContactShortLabel))
                .setLongLabel(resolveString(R.string.shortcutContactLongLabel))
                .setIcon(
                    Icon.createWithResource(context,
                        R.drawable.shortcutContactIcon
                    )
                )
                .setIntent(extraIntent)
                .build().apply { shortcutInfoList.add(this) }
        }

        // All three shortcuts are added in one call. Existing dynamic shortcuts with the same IDs
        // are updated rather than duplicated.
        shortcutManager.addDynamicShortcuts(shortcutInfoList)
    }
}
