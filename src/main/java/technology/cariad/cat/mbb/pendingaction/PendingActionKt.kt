/*
 * Maps an action's pending status to the finished status it can be fulfilled with, and gives null
 * for every status that is not an end state.
 */
@file:JvmName("PendingActionKt")

package technology.cariad.cat.mbb.pendingaction

/**
 * Converts the given `PendingAction` to a proper fulfillment result.
 *
 * @return The `PendingActionFinishedStatus` that this pending action can be fulfilled with, or `null` if neither finished nor failure.
 */
val PendingAction<*, *>.pendingActionFinishedStatus: PendingActionFinishedStatus?
    get() = when (pendingStatus) {
        PendingStatus.IN_PROGRESS -> null
        PendingStatus.FINISHED -> PendingActionFinishedStatus.FINISHED
        PendingStatus.FAILED -> PendingActionFinishedStatus.FAILED
        // A suspended action is treated as not finished, so it yields no fulfillment status, the
        // same as a missing status.
        PendingStatus.SUSPENDED -> null
        null -> null
    }
