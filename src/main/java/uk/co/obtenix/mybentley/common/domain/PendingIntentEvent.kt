/*
 * Event that wraps an Android Intent for receivers that inspect its extras.
 */
package uk.co.obtenix.mybentley.common.domain

import android.content.Intent

class PendingIntentEvent(val intent: Intent) : Event
