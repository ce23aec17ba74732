/*
 * Base type for one analytics backend, which receives activity lifecycle changes, screen views and
 * consent changes through suspending callbacks.
 */
package uk.co.obtenix.mybentley.analytics

import android.app.Activity
import uk.co.obtenix.mybentley.analytics.TrackingAuthorizationState

abstract class AnalyticsSink(
    /**
     * If true, track activity lifecycle
     */
    val trackLifecycles: Boolean
) {

    abstract suspend fun onActivityStarted(activity: Activity)

    abstract suspend fun onActivityStopped(activity: Activity)

    abstract suspend fun onScreenTracked(screen: TrackableEntity.Screen)

    abstract suspend fun onAuthorizationChanged(authorizationState: TrackingAuthorizationState)

    /**
     * The default ignores anonymization; only sinks that support it override this.
     */
    open fun setAnonymized(forceAnonymize: Boolean = false) = Unit // nop
}
