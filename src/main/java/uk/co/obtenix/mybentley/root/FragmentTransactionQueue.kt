/*
 * Defers fragment manager commands while the manager's state is saved and replays them in arrival
 * order when flushPendingCommands is called. scheduleCommand chooses between running now and
 * queueing, and both paths end in executeCommand.
 */
package uk.co.obtenix.mybentley.root

import androidx.fragment.app.FragmentManager
import technology.cariad.cat.logger.L

/**
 * This class will manage scheduled [FragmentTransactionCommand]s, ensuring that they are only ever executed once the
 * [fragmentManager] state is no longer saved.
 */
class FragmentTransactionQueue(private val fragmentManager: FragmentManager) {
    /**
     * Replaced with a new list on every change rather than mutated in place.
     */
    private var pendingCommands: List<FragmentTransactionCommand> = listOf()

    /**
     * Attempt to schedule a FragmentTransactionCommand() to occur.
     *
     * If the FragmentManager state is already past the point of no committing more transactions, schedule it in
     * a queue to be executed at a later time. Else, execute the [FragmentTransactionCommand] immediately.
     */
    fun scheduleCommand(command: FragmentTransactionCommand) {
        if (fragmentManager.isStateSaved) {
            L.logDebug { "scheduleFragmentTransaction(): The command '$command' was scheduled in background, adding to execution queue." }
            // Appending keeps queued commands in the order they were scheduled.
            pendingCommands = pendingCommands + command
        } else {
            executeCommand(command)
        }
    }

    /**
     * Perform a FragmentManager pending operations flush, and cause callback to be executed when done.
     */
    fun scheduleAwait(callback: () -> Unit) {
        scheduleCommand(FragmentTransactionCommand.Await(callback))
    }

    /**
     * Execute any commands which are scheduled in the queue. This method should only be called when it is valid to
     * commit a fragment transaction.
     */
    fun flushPendingCommands() {
        // Snapshotting and clearing first means any command queued while this loop runs lands in
        // the new list instead of being lost or run twice.
        val currentQueue = pendingCommands
        pendingCommands = mutableListOf()
        currentQueue.forEach(::executeCommand)
    }

    private fun executeCommand(transactionCommand: FragmentTransactionCommand) {
        when (transactionCommand) {
            FragmentTransactionCommand.PopBackstack -> {
                fragmentManager.popBackStack()
            }
            is FragmentTransactionCommand.ClearBackStack -> {
                // Tag and flags are handed unchanged to popBackStack(name, flags).
                fragmentManager.popBackStack(transactionCommand.fragmentTag, transactionCommand.flags)
            }
            is FragmentTransactionCommand.FragmentTransaction -> {
                if (transactionCommand.now) {
                    transactionCommand.transaction.commitNow()
                } else {
                    transactionCommand.transaction.commit()
                }
            }
            is FragmentTransactionCommand.Await -> {
                // Pending transactions run synchronously before the callback, so didExecute sees
                // them already applied.
                fragmentManager.executePendingTransactions()
                transactionCommand.didExecute()
            }
        }
    }
}
