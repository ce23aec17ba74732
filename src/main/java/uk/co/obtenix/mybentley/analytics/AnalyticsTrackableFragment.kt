/*
 * Marks a fragment as trackable and supplies its screen name.
 */
package uk.co.obtenix.mybentley.analytics

interface AnalyticsTrackableFragment {
    /**
     * The name under which the screen should be tracked; a screen without one is not tracked.
     */
    fun analyticsScreenName(): String?
}
