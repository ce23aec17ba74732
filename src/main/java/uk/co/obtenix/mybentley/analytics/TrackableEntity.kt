/*
 * Defines the closed set of trackable analytics events; currently only a screen view, with its
 * name, presenting class and optional extra data.
 */
package uk.co.obtenix.mybentley.analytics

/**
 * Sealed, so code that handles events can cover every kind exhaustively.
 */
sealed class TrackableEntity {

    /**
     * Screen
     *
     * @param screenName for the screen
     * @param className of the corresponding view which presents the content
     * @param additionalTrackableDataValues optional map of key/value data pairs which should be stored along
     * with the tracked screen
     */
    class Screen(
        val screenName: String,
        val className: Class<*>,
        val additionalTrackableDataValues: Map<String, String>? = null
    ) : TrackableEntity()
}
