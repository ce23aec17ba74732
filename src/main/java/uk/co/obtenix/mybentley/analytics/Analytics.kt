/*
 * Helpers that turn a fragment into a screen-view event and pass every event on to
 * AnalyticsManager.
 */
package uk.co.obtenix.mybentley.analytics

import androidx.fragment.app.Fragment

/**
 * Uses the fully qualified name of the fragment's runtime class.
 */
fun Fragment.fragmentTag() = this.javaClass.name

/**
 * Fragments that do not implement AnalyticsTrackableFragment are skipped without tracking.
 */
fun Fragment.trackFragmentScreen() {
    (this as? AnalyticsTrackableFragment)?.let { fragment ->
        fragment.analyticsScreenName()?.let { screenName ->
            trackEntity(
                TrackableEntity.Screen(
                    screenName = screenName,
                    className = fragment::class.java,
                ),
            )
        }
    }
}

fun trackEntity(trackableEntity: TrackableEntity) {
    AnalyticsManager.track(trackableEntity)
}
