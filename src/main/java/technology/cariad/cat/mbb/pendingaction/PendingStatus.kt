/*
 * The states a pending action passes through: in progress while the backend works on it, then
 * finished or failed; suspended while it waits for the coordinator to resume it.
 */
package technology.cariad.cat.mbb.pendingaction

enum class PendingStatus {
    IN_PROGRESS,
    FINISHED,
    FAILED,
    SUSPENDED
}
