/*
 * Small helpers on Android and JSON types that the app's screens and services share: visibility,
 * delayed work on a handler, the top fragment of a back stack, a binding property cleared with the
 * fragment's view, the notification manager, old log files, JSON values and the share chooser,
 * resource ids looked up by name, a drawable drawn into a bitmap, an animator's end callback, texts,
 * lists and clickable parts of a text view.
 */
package uk.co.obtenix.mybentley.util.kotlin

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.widget.TextView
import java.text.BreakIterator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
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

/**
 * Starts the system chooser for intent; the new-task flag lets an application context start it.
 */
fun startShareChooser(context: Context, intent: Intent) {
    context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/**
 * Makes a when used as a statement exhaustive.
 */
val <T> T.exhaustive: T
    get() = this

/**
 * The id of the app's drawable resource with the given name, or null when there is none.
 */
fun Context.getDrawableIdFromResourceName(name: String): Int? =
    resources.getIdentifier(name, "drawable", packageName).takeIf { it != 0 }

/**
 * The id of the app's string resource with the given name, or null when there is none.
 */
fun getStringIdFromResourceName(context: Context, name: String): Int? =
    context.resources.getIdentifier(name, "string", context.packageName).takeIf { it != 0 }

/**
 * The drawable at its intrinsic size (at least one pixel each way) as a bitmap; a bitmap drawable
 * hands over its own bitmap.
 */
fun Drawable.drawableToBitmap(): Bitmap {
    (this as? BitmapDrawable)?.bitmap?.let { return it }
    val bitmap = Bitmap.createBitmap(intrinsicWidth.coerceAtLeast(1), intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    setBounds(0, 0, canvas.width, canvas.height)
    draw(canvas)
    return bitmap
}

/**
 * Runs callback once the animation has ended.
 */
fun Animator.addAnimationEndCallback(callback: () -> Unit) {
    addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            callback()
        }
    })
}

/**
 * The number of user-perceived characters, so an emoji or an accented letter counts once.
 */
fun String.countGraphemes(): Int {
    val iterator = BreakIterator.getCharacterInstance().also { it.setText(this) }
    var count = 0
    while (iterator.next() != BreakIterator.DONE) count++
    return count
}

fun String.replaceAllPairs(pairs: List<Pair<String, String>>): String =
    pairs.fold(this) { text, (old, new) -> text.replace(old, new) }

/**
 * This element followed by the list.
 */
fun <T> T.concatListWithElement(list: List<T>): List<T> = listOf(this) + list

/**
 * Deletes the file if it exists and creates it again, empty.
 */
fun File.replaceFile() {
    delete()
    parentFile?.mkdirs()
    createNewFile()
}

fun <T> MutableList<T>.addIfNotNull(element: T?) {
    if (element != null) add(element)
}

fun <T> Collection<T>.containsAnyOf(vararg elements: T): Boolean = elements.any { it in this }

/**
 * Makes each given part of the text clickable; a tap on it runs its action.
 */
fun TextView.makeTextClickable(vararg links: Pair<String, () -> Unit>) {
    val spannable = SpannableString(text)
    links.forEach { (part, action) ->
        val start = text.indexOf(part)
        if (start >= 0) {
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = action()
            }, start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
    text = spannable
    movementMethod = LinkMovementMethod.getInstance()
}
