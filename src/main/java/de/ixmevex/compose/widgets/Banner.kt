/*
 * A notification banner shown by NotificationBannerStack: an Error or Information banner carries a
 * title, a message and an optional action; a Feedback banner only a short text and closes itself
 * after a few seconds. The group (type) lets a new banner replace the one of the same group;
 * onDismiss runs when the banner closes.
 */
package de.ixmevex.compose.widgets

import de.ixmevex.bentleyui.components.BannerGroup
import java.util.UUID

sealed class Banner(
    val onDismiss: (() -> Unit)?,
    val type: BannerGroup?,
    val autoDismiss: Boolean,
    val sentiment: Sentiment,
) {
    val id: String = UUID.randomUUID().toString()

    enum class Sentiment { IMPORTANT, REGULAR }

    class Action(val label: String?, val onClick: () -> Unit)

    class Error(
        val title: String?,
        val message: String,
        val action: Action? = null,
        onDismissed: (() -> Unit)? = null,
        group: BannerGroup? = null,
    ) : Banner(onDismissed, group, autoDismiss = false, Sentiment.IMPORTANT)

    class Information(
        val title: String?,
        val message: String,
        val action: Action? = null,
        onDismissed: (() -> Unit)? = null,
        group: BannerGroup? = null,
    ) : Banner(onDismissed, group, autoDismiss = false, Sentiment.REGULAR)

    class Feedback(
        title: String,
        onDismissed: (() -> Unit)? = null,
        group: BannerGroup? = null,
    ) : Banner(onDismissed, group, autoDismiss = true, Sentiment.REGULAR) {
        val message: String = title
    }
}
