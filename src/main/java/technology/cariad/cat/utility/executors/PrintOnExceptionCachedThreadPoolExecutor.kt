/*
 * A cached thread pool that logs every task failure through logFailure once the task ends. Its
 * SynchronousQueue holds no tasks, so each submission goes straight to an idle thread or to a new
 * one, with no upper limit. Threads above corePoolSize end after 60 idle seconds. close makes the
 * pool usable in use { }.
 */
package technology.cariad.cat.utility.executors

import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import technology.cariad.cat.logger.NamedThreadFactory

import unnamed.ExecutorShutdownHelper

/**
 * A cached [ThreadPoolExecutor] that logs any exceptions it encounters.
 */

class PrintOnExceptionCachedThreadPoolExecutor(
	threadFactory: ThreadFactory,
	corePoolSize: Int): ThreadPoolExecutor(
		corePoolSize,
		Int.MAX_VALUE,
		60L,
		TimeUnit.SECONDS,
		SynchronousQueue(),
		threadFactory), AutoCloseable {

	constructor(threadNamePrefix: String, corePoolSize: Int)
			: this(NamedThreadFactory(threadNamePrefix), corePoolSize)

	/**
	 * Runs on the worker thread right after each task, so failures are logged from the thread that
	 * ran them.
	 */
	override fun afterExecute(r: Runnable, t: Throwable?) {
		super.afterExecute(r, t)
		logFailure(r, t)
	}

	override fun close() {
		ExecutorShutdownHelper.shutdownAndAwait(this)
	}
}
