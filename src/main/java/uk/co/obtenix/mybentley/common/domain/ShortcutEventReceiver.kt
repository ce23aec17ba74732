/*
 * Resolves the shortcut key in a pending intent's extras into an event with resolveShortcutEvent,
 * hands it to handleEvent, and reports whether it was consumed.
 */
package uk.co.obtenix.mybentley.common.domain

import uk.co.obtenix.mybentley.util.resolveShortcutEvent

class ShortcutEventReceiver : EventReceiver {

    override suspend fun receiveEvent(event: Event): Boolean {
        return when (event) {
            is PendingIntentEvent -> {
                val intent = event.intent

                when {
                    intent.hasExtra("KEY_EXTRA_SHORTCUT") -> {
                        // hasExtra only checks that the key is present, so getStringExtra can
                        // still return null. When the value does not resolve to an event, the
                        // result is false.
                        resolveShortcutEvent(intent.getStringExtra("KEY_EXTRA_SHORTCUT"))
                            ?.let {
                                handleEvent(it)
                                true
                            }
                            ?: false
                    }
                    else -> false
                }
            }
            else -> false
        }
    }
}
