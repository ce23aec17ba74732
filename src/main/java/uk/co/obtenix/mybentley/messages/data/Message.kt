package uk.co.obtenix.mybentley.messages.data

import androidx.annotation.DrawableRes
import java.time.OffsetDateTime

/**
 * A generic message class.
 *
 * @property title The message's title.
 * @property body The message's body.
 * @property date The date of creation of the message.
 * @property type The message's type.
 * @property id A unique identifier for this message.
 * @property isUnread [true] if the message is not yet marked as read, [false] otherwise.
 */
data class Message(
    val title: String,
    val body: String,
    val date: OffsetDateTime,
    @DrawableRes val imageResource: Int? = null,
    val type: MessageType,
    val vin: String? = null,
    val id: String,
    var isUnread: Boolean = true
)
