/*
 * Analytics sink that only reacts to consent. When consent is granted, it records consent, sets
 * user variables and restarts FullStory recording; when consent is withdrawn, it shuts the session
 * down. setAnonymized chooses between identifying the installation and anonymizing it, based on
 * the current state read from AnalyticsManager. Screen and lifecycle callbacks do nothing.
 */
package uk.co.obtenix.mybentley.analytics.sinks

import android.app.Activity
import com.fullstory.FS
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.analytics.TrackingAuthorizationState
import uk.co.obtenix.mybentley.analytics.AnalyticsManager
import uk.co.obtenix.mybentley.analytics.AnalyticsSink
import uk.co.obtenix.mybentley.analytics.TrackableEntity
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.login.LoginManager

/**
 * Full Story analytics
 */
class FullStoryAnalytics(
    trackLifecycles: Boolean
) : AnalyticsSink(trackLifecycles) {

    override suspend fun onActivityStarted(activity: Activity) {}

    override suspend fun onActivityStopped(activity: Activity) {}

    override suspend fun onScreenTracked(screen: TrackableEntity.Screen) {}

    private fun isAuthorized(state: TrackingAuthorizationState) = when (state) {
        TrackingAuthorizationState.AUTHORIZED_EXTENDED -> true
        TrackingAuthorizationState.AUTHORIZED_LIMITED -> true
        else -> false
    }

    override suspend fun onAuthorizationChanged(authorizationState: TrackingAuthorizationState) {
        // Both authorized levels count as consent, and every other state is treated as refusal.
        val isConsentGiven = isAuthorized(authorizationState)
        L.logDebug { "FullStoryAnalytics set(): update consent: $isConsentGiven" }
        FS.consent(isConsentGiven)
        if (isConsentGiven) {
            // Set before restart; the state name tells extended consent apart from limited
            // consent.
            FS.setUserVars(
                mapOf(
                    "analyticsConsentState" to authorizationState.name,
                    "isLoggedInDemoMode" to LoginManager.isMockModeActive()
                )
            )
            // resume recording now that consent is given
            FS.restart()
        } else {
            // This will shut down the FullStory session, stopping all recording
            FS.shutdown()
        }
    }

    /**
     * Does nothing without consent. For example, AUTHORIZED_EXTENDED with forceAnonymize false
     * identifies the user by installation id, while AUTHORIZED_LIMITED, or forceAnonymize true,
     * anonymizes.
     */
    override fun setAnonymized(forceAnonymize: Boolean) {
        val manager = AnalyticsManager
        if (isAuthorized(manager.authorizationState)) {
            // setup a FS unique identifier per installation
            if (forceAnonymize == false &&
                manager.authorizationState == TrackingAuthorizationState.AUTHORIZED_EXTENDED
            ) { // no need to "not anonymize" on any other scenario than "Authorized extended" explicitly set.
                FS.identify(Preferences.installationId.value)
            } else {
                FS.anonymize()
            }
        }
    }
}
