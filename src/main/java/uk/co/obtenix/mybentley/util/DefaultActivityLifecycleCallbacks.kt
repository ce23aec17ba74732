/*
 * Supplies empty bodies for the create, destroy, save-state, start and stop callbacks, so
 * subclasses override only what they use; onActivityResumed and onActivityPaused remain abstract
 * and must still be implemented.
 */
package uk.co.obtenix.mybentley.util

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Empty default implementations for some of the [Application.ActivityLifecycleCallbacks] callbacks
 */
abstract class DefaultActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}
}
