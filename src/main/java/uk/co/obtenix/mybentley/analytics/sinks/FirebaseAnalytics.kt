/*
 * Analytics sink that forwards screen views to Firebase Analytics as screen_view events and turns
 * Firebase collection on or off when tracking consent changes. Activity lifecycle callbacks are
 * ignored.
 */
package uk.co.obtenix.mybentley.analytics.sinks

import android.app.Activity
import android.os.Bundle
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.analytics.TrackingAuthorizationState
import uk.co.obtenix.mybentley.analytics.AnalyticsSink
import uk.co.obtenix.mybentley.analytics.TrackableEntity

class FirebaseAnalytics(
    trackLifecycles: Boolean,
) : AnalyticsSink(trackLifecycles) {

    /**
     * Fetched once, when the sink is constructed, using the application context.
     */
    private val firebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(
        ApplicationContextProvider.applicationContext
    )

    /**
     * Both authorized levels enable collection, and every other state disables it.
     */
    private fun isAuthorized(state: TrackingAuthorizationState) = when (state) {
        TrackingAuthorizationState.AUTHORIZED_EXTENDED -> true
        TrackingAuthorizationState.AUTHORIZED_LIMITED -> true
        else -> false
    }

    override suspend fun onActivityStarted(activity: Activity) = Unit // nop

    override suspend fun onActivityStopped(activity: Activity) = Unit

    override suspend fun onScreenTracked(screen: TrackableEntity.Screen) {
        val params = Bundle().apply {
            putString(com.google.firebase.analytics.FirebaseAnalytics.Param.SCREEN_NAME, screen.screenName)
            // Only the simple class name is sent; for example, a class com.x.HomeFragment is sent
            // as HomeFragment.
            putString(com.google.firebase.analytics.FirebaseAnalytics.Param.SCREEN_CLASS, screen.className.simpleName)
            // Extra pairs are added after the standard keys, so an extra key that matches a
            // standard parameter name overwrites its value.
            screen.additionalTrackableDataValues?.forEach { putString(it.key, it.value) }
        }
        firebaseAnalytics.logEvent(com.google.firebase.analytics.FirebaseAnalytics.Event.SCREEN_VIEW, params)
    }

    override suspend fun onAuthorizationChanged(authorizationState: TrackingAuthorizationState) {
        L.logDebug {
            "FirebaseAnalytics set(): setAnalyticsCollectionEnabled ${
                isAuthorized(authorizationState)
            }"
        }
        firebaseAnalytics.setAnalyticsCollectionEnabled(isAuthorized(authorizationState))
    }
}
