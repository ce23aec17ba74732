/*
 * A notification banner shown by NotificationBannerStack: Information and Error presets carry a
 * title, a message, an optional action and (Error) an icon; the sentiment picks the background.
 * autoDismiss closes it after a few seconds; onDismiss runs when it closes.
 */
package de.ixmevex.bentleyui.components

import java.util.UUID

sealed class Banner {
    val id: String = UUID.randomUUID().toString()
    abstract val autoDismiss: Boolean
    abstract val onDismiss: (() -> Unit)?
    abstract val type: BannerGroup?

    enum class Sentiment { IMPORTANT, REGULAR }

    class Action(val title: String, val onClick: () -> Unit)

    sealed class Preset : Banner() {
        abstract val sentiment: Sentiment
    }

    class Information(
        val title: String?,
        val message: String,
        val action: Action? = null,
        override val sentiment: Sentiment = Sentiment.REGULAR,
        override val autoDismiss: Boolean = true,
        override val onDismiss: (() -> Unit)? = null,
        override val type: BannerGroup? = null,
    ) : Preset()

    class Error(
        val title: String?,
        val message: String,
        val icon: Int? = null,
        val action: Action? = null,
        override val sentiment: Sentiment = Sentiment.IMPORTANT,
        override val autoDismiss: Boolean = false,
        override val onDismiss: (() -> Unit)? = null,
        override val type: BannerGroup? = null,
    ) : Preset()
}
