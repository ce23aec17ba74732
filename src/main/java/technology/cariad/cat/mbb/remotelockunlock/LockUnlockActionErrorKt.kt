/*
 * Maps a raw lock/unlock error code to an error. Known codes give the shared companion instances,
 * 1 gives null (no error), and any other code gets a new wrapper.
 */
package technology.cariad.cat.mbb.remotelockunlock

fun Int.fromValue() = when (this) {
    LockUnlockActionError.error2.value -> LockUnlockActionError.error2
    LockUnlockActionError.error8.value -> LockUnlockActionError.error8
    LockUnlockActionError.error9.value -> LockUnlockActionError.error9
    LockUnlockActionError.error10.value -> LockUnlockActionError.error10
    LockUnlockActionError.error100.value -> LockUnlockActionError.error100
    LockUnlockActionError.error200.value -> LockUnlockActionError.error200
    1 -> null
    else -> LockUnlockActionError(this)
}
