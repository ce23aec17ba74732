/*
 * Shuts down an executor and blocks until it has terminated.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class ExecutorShutdownHelper {
    public static void shutdownAndAwait(ExecutorService executorService) {
        // The common ForkJoinPool is skipped because shutting it down has no effect.
        if (executorService != ForkJoinPool.commonPool()) {
            boolean shutDown = executorService.isTerminated();
            if (shutDown) {
                return;
            }

            executorService.shutdown();
            boolean interrupted = false;
            while (!shutDown) {
                try {
                    // Waits in one-day slices. An interrupt ends the current wait but not the
                    // loop.
                    shutDown = executorService.awaitTermination(1L, TimeUnit.DAYS);
                } catch (InterruptedException e) {
                    // Only the first interrupt calls shutdownNow, and later ones just restart the
                    // wait.
                    if (!interrupted) {
                        executorService.shutdownNow();
                        interrupted = true;
                    }
                }
            }
            // Restores the interrupt status that the loop swallowed, so callers can still see it.
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
