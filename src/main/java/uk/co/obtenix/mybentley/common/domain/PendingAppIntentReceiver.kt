/*
 * Takes an AppIntent serialized into a pending intent's extras, hands it to handleEvent, and
 * reports whether the event was consumed.
 */
package uk.co.obtenix.mybentley.common.domain

import android.os.Build

class PendingAppIntentReceiver : EventReceiver {

    override suspend fun receiveEvent(event: Event): Boolean {
        return when (event) {
            is PendingIntentEvent -> {
                val intent = event.intent
                // API 33 and later use the typed lookup, and older releases use a safe cast. A
                // missing extra or one of the wrong type gives null, so the result is false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getSerializableExtra("extra_key_app_intent", AppIntent::class.java)
                }
                else {
                    @Suppress("DEPRECATION")
                    intent.getSerializableExtra("extra_key_app_intent") as? AppIntent
                }?.let {
                    handleEvent(it)
                    true
                } ?: false
            }
            else -> false
        }
    }
}
