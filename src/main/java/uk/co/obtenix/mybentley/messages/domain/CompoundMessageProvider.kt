/*
 * Merges messages from several providers. loadMessages starts one async load per provider on
 * WorkerHandler's scope with the Default dispatcher, then awaits all of them. It flattens the
 * results and sorts them newest first before calling completion. Any exception instead sends an
 * empty list to completion.
 */
package uk.co.obtenix.mybentley.messages.domain

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.completion.awaitCallback
import uk.co.obtenix.mybentley.common.data.WorkerHandler
import uk.co.obtenix.mybentley.messages.data.Message

/**
 * A compound message provider an sich does not provide any logic, but uses
 * different [providers].
 *
 * @property providers The message providers to use.
 */
interface CompoundMessageProvider : MessageProvider {
    val providers: List<MessageProvider>

    override fun loadMessages(
        completion: (messages: List<Message>) -> Unit
    ) {
        WorkerHandler.launch(Dispatchers.Default) {
            try {
                val results: List<Deferred<List<Message>?>> = providers.map { provider ->
                    async {
                        // awaitCallback turns the provider's callback-style load into a suspending
                        // result, so all providers run concurrently.
                        awaitCallback { callback ->
                            provider.loadMessages(callback)
                        }
                    }
                }
                val messages = ArrayList<Message>()
                // Results are awaited in provider order, and a null result counts as an empty
                // list.
                results.forEach { deferred ->
                    messages.addAll(deferred.await() ?: emptyList())
                }
                // sortByDescending is stable, so messages with equal dates keep their provider
                // order.
                messages.sortByDescending { it.date }
                completion(messages)
            } catch (exception: Exception) {
                L.logError(exception) {
                    "loadMessageModels(): Interrupted while waiting " +
                            "that all providers have refreshed."
                }
                completion(emptyList())
            }
        }
    }
}
