/*
 * Keeps a weak reference to the activity last passed to setActivity, so holding it never keeps
 * that activity alive.
 */
package uk.co.obtenix.mybentley

import android.app.Activity
import java.lang.ref.WeakReference

object ActivityProvider {
  lateinit var activity: WeakReference<Activity>

  fun setActivity(activity: Activity) {
    this.activity = WeakReference(activity)
  }
}
