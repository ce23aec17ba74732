/*
 * Wraps the integer error code of a lock/unlock action. Because it is a data class, equality
 * compares the value, and the companion holds shared instances for the known codes.
 */
package technology.cariad.cat.mbb.remotelockunlock

import java.io.Serializable

data class LockUnlockActionError(val value: Int) : Serializable {
    companion object {
        val error2 = LockUnlockActionError(2)
        val error8 = LockUnlockActionError(8)
        val error9 = LockUnlockActionError(9)
        val error10 = LockUnlockActionError(10)
        val error100 = LockUnlockActionError(100)
        val error200 = LockUnlockActionError(200)
    }
}
