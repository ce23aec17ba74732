/*
 * The two outcomes a pending action can be fulfilled with.
 */
package technology.cariad.cat.mbb.pendingaction

enum class PendingActionFinishedStatus {
    FINISHED,
    FAILED
}
