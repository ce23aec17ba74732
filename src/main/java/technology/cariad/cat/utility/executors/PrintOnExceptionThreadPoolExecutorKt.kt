/*
 * Turns a finished task's outcome into a warning log. afterExecute in both executors calls
 * logFailure after every task.
 */
@file:JvmName("PrintOnExceptionThreadPoolExecutorKt")

package technology.cariad.cat.utility.executors

import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.extensions.utilityModuleName

private fun exceptionMessage(runnable: Runnable) =
	"""afterExecute(): Execution of runnable $runnable failed with exception."""

private fun futureFailureMessage(runnable: Runnable) =
	"""afterExecute(): Execution of future task $runnable failed."""

private fun futureRejectedMessage(runnable: Runnable) =
	"""afterExecute(): Unable to execute future task $runnable."""

/**
 * thrown is non-null only when the exception escaped run() itself. Tasks sent through submit() are
 * FutureTasks that catch their own failure, so they reach the branch below.
 */
fun logFailure(r: Runnable, thrown: Throwable?) {
	if (thrown != null) {
		L.logWarn(utilityModuleName, thrown) { exceptionMessage(r) }
		return
	}

	val task = r as? FutureTask<*>
	if (task != null) {
		// The task has already run, so get() returns at once or throws its failure.
		try {
			// The 1 ns timeout keeps this call from blocking. A successful task returns normally
			// and nothing is logged.
			task.get(1, TimeUnit.NANOSECONDS)
		} catch (ex: Exception) {
			// ExecutionException means the task's own code threw. Any other exception, such as
			// cancellation, timeout or interruption, is logged as the task not running.
			when (ex) {
				is ExecutionException -> L.logWarn(
					utilityModuleName, ex) { futureFailureMessage(r) }
				else -> L.logWarn(
					utilityModuleName, ex) { futureRejectedMessage(r) }
			}
		}
	}
}
