/*
 * Serializable event that can be wrapped in a PendingIntent opening a given activity, carrying
 * itself and an optional id as extras.
 */
package uk.co.obtenix.mybentley.common.domain

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import java.io.Serializable
import java.util.UUID

interface AppIntent : Event, Serializable {
    fun createPendingIntent(context: Context, activityClass: Class<*>, id: Int?): PendingIntent {
        val intent = Intent(context, activityClass)
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        intent.action = Intent.ACTION_VIEW

        intent.putExtra("extra_key_app_intent", this)
        intent.putExtra("extra_key_id", id)
        intent.addCategory(UUID.randomUUID().toString()) // Ensures that the Intent is unique
        // Every call uses request code 0, so only the random category stops FLAG_UPDATE_CURRENT
        // from overwriting the extras of an earlier pending intent.
        return PendingIntent.getActivity(
            context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    companion object
}
