/*
 * Checks that PushNotificationManager, a shared object, hands each dispatched bundle to the
 * listeners registered when it is dispatched, and that adding the same listener twice still
 * delivers each push to it once.
 */
package technology.cariad.cat.push

import android.content.Context
import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PushNotificationManagerTest {
    @Test
    fun eachPushReachesTheListenersRegisteredAtThatTime() {
        val context = RuntimeEnvironment.getApplication()
        val seenByFirst = mutableListOf<String?>()
        val seenBySecond = mutableListOf<String?>()
        val first: (Context, Bundle) -> Unit = { _, push -> seenByFirst += push.getString("type") }
        val second: (Context, Bundle) -> Unit = { _, push -> seenBySecond += push.getString("type") }
        PushNotificationManager.addListener(first)
        // Second add of the same listener; seenByFirst below shows one delivery per push.
        PushNotificationManager.addListener(first)
        PushNotificationManager.addListener(second)

        PushNotificationManager.dispatchPushNotification(context, Bundle().apply { putString("type", "charging") })
        // Removed between the two pushes, so second sees only the first one.
        PushNotificationManager.removeListener(second)
        PushNotificationManager.dispatchPushNotification(context, Bundle().apply { putString("type", "alert") })
        // Cleanup for the shared object, which outlives this test.
        PushNotificationManager.removeListener(first)

        assertEquals(listOf("charging", "alert"), seenByFirst)
        assertEquals(listOf("charging"), seenBySecond)
    }
}
