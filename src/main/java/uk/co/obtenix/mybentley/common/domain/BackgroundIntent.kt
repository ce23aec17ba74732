/*
 * AppIntent variant whose PendingIntent is a broadcast to BackgroundIntentBroadcastReceiver
 * instead of an activity, so the event runs without opening a screen.
 */
package uk.co.obtenix.mybentley.common.domain

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import java.util.UUID

interface BackgroundIntent : AppIntent {
    /**
     * The activityClass argument is not used; the target is always the receiver, which reads the
     * same two extra keys.
     */
    override fun createPendingIntent(context: Context, activityClass: Class<*>, id: Int?): PendingIntent {
        val intent = Intent(context, BackgroundIntentBroadcastReceiver::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        intent.putExtra("extra_key_app_intent", this)
        intent.putExtra("extra_key_id", id)
        intent.action = "uk.co.obtenix.mybentley.architecture.event.BackgroundIntentBroadcastReceiver"
        intent.addCategory(UUID.randomUUID().toString()) // Ensures that the Intent is unique
        return PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
