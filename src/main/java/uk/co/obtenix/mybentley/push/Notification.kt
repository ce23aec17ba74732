/*
 * Carries a presenter's output: a background notification, a banner or neither.
 */
package uk.co.obtenix.mybentley.push

import de.ixmevex.compose.widgets.Banner

data class Notification(
    val backgroundNotification: BackgroundNotification? = null,
    val banner: Banner? = null,
)
