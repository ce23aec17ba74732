/*
 * A push notification bundle from the MBB backend is turned into the notification of its service,
 * parsed into its task and action; a blocked service or a bundle without a vin gives no notification.
 */
package technology.cariad.cat.mbb

import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import technology.cariad.cat.mbb.push.MBBPushNotificationManager
import technology.cariad.cat.mbb.remotelockunlock.LockUnlockAction
import technology.cariad.cat.mbb.remotelockunlock.LockUnlockPushNotification
import technology.cariad.cat.mbb.rolesandrights.ServiceId

/**
 * createPushNotification turns a Bundle into a typed notification, or into null, given a set of
 * blocked services.
 */
@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {
    /**
     * Builds a Bundle that holds only string extras from key and value pairs.
     */
    private fun bundle(vararg entries: Pair<String, String>) = Bundle().apply { entries.forEach { putString(it.first, it.second) } }

    /**
     * A finished lock push for rlu_v1, with action 42 and a successful state.
     */
    private val lockFinished = bundle(
        "service" to "rlu_v1", "vin" to "WVWZZZ1KZ0P000001", "task" to "lock_unlock_finished",
        "actionId" to "42", "actionType" to "lock", "actionState" to "request_successful"
    )

    @Test
    fun lockUnlockPushIsParsedIntoItsTask() {
        // The blocked set is empty, so the rlu_v1 push is built.
        val push = MBBPushNotificationManager.createPushNotification(lockFinished, emptySet()) as LockUnlockPushNotification
        assertEquals(LockUnlockPushNotification.Task.LOCK_UNLOCK_FINISHED, push.task)
        assertEquals("WVWZZZ1KZ0P000001", push.vin)
        assertEquals("42", push.actionId())
        assertEquals(LockUnlockAction.Type.LOCK, push.actionDetails().type)
        // The actionState request_successful becomes the status SUCCESSFUL.
        assertEquals(LockUnlockAction.State.SUCCESSFUL, push.statusDetails().status)
    }

    @Test
    fun blockedServiceOrMissingVinGivesNoNotification() {
        // Blocking ServiceId.rlu suppresses the same push that passed in the test above.
        assertNull(MBBPushNotificationManager.createPushNotification(lockFinished, setOf(ServiceId.rlu)))
        // Without a vin the push gives null, even with no service blocked.
        assertNull(MBBPushNotificationManager.createPushNotification(bundle("service" to "rlu_v1", "task" to "lock_unlock_finished"), emptySet()))
    }
}
