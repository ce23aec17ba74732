/*
 * Marks the app as in the foreground whenever an activity resumes, and as not in the foreground
 * whenever one pauses.
 */
package uk.co.obtenix.mybentley.activity

import android.app.Activity
import uk.co.obtenix.mybentley.util.AppForegroundUtil
import uk.co.obtenix.mybentley.util.DefaultActivityLifecycleCallbacks

class AppActivityLifecycleCallback : DefaultActivityLifecycleCallbacks() {
    override fun onActivityResumed(activity: Activity) {
        // Only the latest call counts, because this is a single flag and not a count of
        // activities.
        AppForegroundUtil.setAppIsInForeground(true)
    }

    override fun onActivityPaused(activity: Activity) {
        AppForegroundUtil.setAppIsInForeground(false)
    }
}
