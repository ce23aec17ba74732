/*
 * Services that run pending actions through an MBB connector and a shared coordinator, with a
 * blocking shutdown.
 */
package technology.cariad.cat.mbb.pendingaction

import kotlinx.coroutines.runBlocking
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.utility.coroutines.WorkerScope

public interface PendingActionService<Action : PendingAction<*, *>> {
    public val connector: MBBConnector

    public val coordinator: PendingActionCoordinator<Action>

    public fun shutdown() {
        // Blocks the calling thread until the coordinator has finished shutting down.
        runBlocking(WorkerScope.coroutineContext) {
            coordinator.shutdown()
        }
    }
}
