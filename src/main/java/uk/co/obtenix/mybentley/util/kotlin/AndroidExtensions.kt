/*
 * Small helpers on Android and JSON types that the app's screens and services share: visibility,
 * delayed work on a handler, the top fragment of a back stack, a binding property cleared with the
 * fragment's view, the notification manager, old log files and JSON values.
 */
package uk.co.obtenix.mybentley.util.kotlin

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import uk.co.obtenix.mybentley.analytics.trackFragmentScreen
import de.ixmevex.bindables.MutableBindable
import java.io.File
import java.util.Date
import kotlin.properties.ReadWriteProperty
import org.json.JSONArray
import org.json.JSONObject

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun Handler.postDelayedAction(delayMillis: Long, action: () -> Unit) {
    postDelayed(action, delayMillis)
}

/**
 * The fragment added with the newest back stack entry, found by the entry's name as its tag.
 */
val FragmentManager.topBackStackFragment: Fragment?
    get() = if (backStackEntryCount == 0) null else findFragmentByTag(getBackStackEntryAt(backStackEntryCount - 1).name)

@Suppress("UNCHECKED_CAST")
fun <T> Fragment.viewLifecycleProperty(): ReadWriteProperty<Fragment, T> = viewLifecycle() as ReadWriteProperty<Fragment, T>

fun Context.getNotificationManager(): NotificationManager = getSystemService(NotificationManager::class.java)!!

fun isTopActivity(activity: Activity?, activityClass: Class<out Activity>): Boolean = activityClass.isInstance(activity)

fun hasFlag(flags: Int, flag: Int): Boolean = flags and flag == flag

fun MutableBindable<Boolean>.toggleBindable() {
    value = !value
}

/**
 * Deletes the files of this directory last modified before date.
 */
fun File.deleteOlderThan(date: Date) {
    listFiles()?.filter { it.isFile && it.lastModified() < date.time }?.forEach { it.delete() }
}

fun String.nullIfBlank(): String? = ifBlank { null }

fun JSONArray.jsonObjectIterator(): Iterator<JSONObject> = (0 until length()).map { getJSONObject(it) }.iterator()

fun JSONObject.getUri(key: String): Uri = Uri.parse(getString(key))

fun getUriOrNull(jsonObject: JSONObject, key: String): Uri? = jsonObject.optString(key).nullIfBlank()?.let(Uri::parse)

/**
 * Whenever fragmentManager's back stack changes, the screen now on top is tracked again for
 * analytics, so returning to a screen counts as a view of it.
 */
fun Fragment.registerBackStackListener(fragmentManager: FragmentManager) {
    fragmentManager.addOnBackStackChangedListener {
        fragmentManager.topBackStackFragment?.trackFragmentScreen()
    }
}
