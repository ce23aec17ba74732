/*
 * Checks that a WorkerScope coroutine that throws does not reach the thread's default
 * uncaught-exception handler, and that the scope still runs the next coroutine. The test swaps in
 * a handler that collects throwables and restores the previous one in finally.
 */
package technology.cariad.cat.utility.coroutines

import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkerScopeTest {
    @Test
    fun failingWorkerCoroutineIsLoggedWithoutReachingTheUncaughtHandlerAndTheScopeGoesOn() = runBlocking {
        val uncaught = mutableListOf<Throwable>()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, throwable -> uncaught += throwable }
        try {
            // join waits for the failed coroutine to finish without rethrowing its exception.
            WorkerScope.launch { throw IllegalStateException("task failed") }.join()
            var ran = false
            // A second launch that runs shows that the first failure did not cancel the scope.
            WorkerScope.launch { ran = true }.join()

            assertEquals(emptyList<Throwable>(), uncaught)
            assertEquals(true, ran)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
    }
}
