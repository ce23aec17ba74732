/*
 * Holds app events until a receiver claims them, and gives each event to at most one receiver.
 * performEvent adds an event unless its deduplicationId was already seen, then starts a delivery
 * pass over every registered receiver. Registering a receiver at once offers it the waiting
 * events. The pending list, the id history and the receiver list are only touched under one mutex,
 * inside coroutines launched from WorkerHandler on the IO dispatcher, so every call returns a Job
 * without waiting.
 */
package uk.co.obtenix.mybentley.common.domain

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.common.data.WorkerHandler
import uk.co.obtenix.mybentley.navigation.events.domain.ShareLocationEventReceiver
import uk.co.obtenix.mybentley.rpa.domain.RPAEventReceiver

object AppEventQueues {
    private val eventReceivers = listOf(
        RPAEventReceiver(),
        PendingAppIntentReceiver(),
        ShortcutEventReceiver(),
        ShareLocationEventReceiver(),
    )

    /**
     * A mutable copy of the built-in receivers, so that registering and unregistering change this
     * list while eventReceivers stays fixed.
     */
    private val receiverSnapshot = eventReceivers.toMutableList()

    private var pendingEvents: List<Event> = emptyList()
    private val lock = Mutex()

    //record the ids of performed events to de-duplicate any incoming requests
    private var performedEventIds: List<String> = emptyList()

    private fun deliverEvents() =
        WorkerHandler.launch(Dispatchers.IO) {
            lock.withLock {
                // NonCancellable lets the pass finish and store the filtered list even if the
                // launching scope is cancelled partway, so claimed events are not left pending.
                withContext(NonCancellable) {
                    val currentPendingEvents = pendingEvents.toList()

                    //quickly walk through all pending events on the worker thread,
                    //and give all the receivers time to "claim" each event.
                    //here's we'll consider all event receivers in some arbitrary order,
                    //but give each event to the first receiver that claims it.
                    //events which were not taken are still pending delivery (but we tried anyway!)

                    pendingEvents = currentPendingEvents
                        .filter { event ->
                            val claimed = receiverSnapshot.any { receiver ->
                                receiver.receiveEvent(event) == true
                            }
                            claimed == false
                        }
                        .toMutableList()
                }
            }
        }


    /**
     * Offers the waiting events only to this receiver.
     */
    private fun EventReceiver.deliverEvents() = WorkerHandler.launch(Dispatchers.IO) {
        lock.withLock {
            withContext(NonCancellable) {
                //hand the pending events to this receiver; events it doesn't take stay pending

                pendingEvents = pendingEvents
                    .filter { event -> this@deliverEvents.receiveEvent(event) == false }
                    .toMutableList()
            }
        }
    }

    fun performEvent(event: Event) =
        WorkerHandler.launch(Dispatchers.IO) {
            lock.withLock {
                // A null id means the event is never deduplicated.
                val id = event.deduplicationID
                if (id != null && performedEventIds.contains(id)) {
                    L.logVerbose {
                        "performEvent(): De-duplicated AppEvent $event since it was already performed"
                    }
                } else {
                    pendingEvents = (pendingEvents + event).toMutableList()
                    L.logInfo {
                        "performEvent(): Enqueuing AppEvent $event"
                    }
                }

                // The id is recorded in both branches and before any receiver claims the event, so
                // a repeat is dropped even while the first copy is still pending.
                if (id != null) {
                    performedEventIds += id
                }
            }

            // Called after the lock is released, and the pass takes the lock in its own coroutine.
            deliverEvents()
        }

    fun registerEventReceiver(eventReceiver: EventReceiver) =
        WorkerHandler.launch(Dispatchers.IO) {
            lock.withLock {
                receiverSnapshot.add(eventReceiver)
            }
            eventReceiver.deliverEvents()
        }

    fun unregisterEventReceiver(eventReceiver: EventReceiver) =
        WorkerHandler.launch(Dispatchers.IO) {
            lock.withLock {
                receiverSnapshot.remove(eventReceiver)
            }
        }


}
