/*
 * Recognises intents that share a location with the app, either plain text sent to it or a geo URI
 * opened with it. It turns them into a logged-in navigation event carrying the intent and hands
 * that event to handleEvent.
 */
package uk.co.obtenix.mybentley.navigation.events.domain

import android.content.Intent
import org.eclipse.jetty.http.MimeTypes
import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.Event
import uk.co.obtenix.mybentley.common.domain.EventReceiver
import uk.co.obtenix.mybentley.common.domain.LoggedIn
import uk.co.obtenix.mybentley.common.domain.Navigation
import uk.co.obtenix.mybentley.common.domain.PendingIntentEvent
import uk.co.obtenix.mybentley.common.domain.ShareLocation

class ShareLocationEventReceiver : EventReceiver {
    override fun handleEvent(event: Event) {
        super.handleEvent(event)
    }

    override suspend fun receiveEvent(event: Event): Boolean {
        // Only pending-intent events are considered; any other event returns false.
        val shareLocationIntent = (event as? PendingIntentEvent)?.intent ?: return false
        if (shareLocationIntent.isShareLocationIntent()) {
            handleEvent(AppNavigationEvent(LoggedIn(Navigation(ShareLocation(shareLocationIntent)))))
            return true
        }
        return false
    }

    fun Intent.isShareLocationIntent() = isShareTextIntent() || isGeoViewIntent()

    fun Intent.isGeoViewIntent(): Boolean {
        if (action != null && action == Intent.ACTION_VIEW) {
            val uri = data
            return uri != null && uri.scheme == "geo"
        }
        return false
    }

    fun Intent.isShareTextIntent(): Boolean {
        // The type must equal Jetty's plain-text MIME string exactly, so a type with parameters
        // such as a charset does not match.
        return action != null && action == Intent.ACTION_SEND && type == MimeTypes.Type.TEXT_PLAIN.asString()
    }
}
