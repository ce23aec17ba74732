/*
 * Loads messages asynchronously and delivers the full list through a completion callback.
 */
package uk.co.obtenix.mybentley.messages.domain

import uk.co.obtenix.mybentley.messages.data.Message

interface MessageProvider {
	fun loadMessages(completion: (List<Message>) -> Unit)
}
