/*
 * A thread pool that logs every task failure through logFailure. Once all core threads are busy,
 * new tasks wait in an unbounded LinkedBlockingQueue. The keep-alive time is zero, so threads
 * above the core size end as soon as they go idle. close hands the pool to
 * ExecutorShutdownHelper.shutdownAndAwait, which lets it be used in use { }.
 */
package technology.cariad.cat.utility.executors

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import technology.cariad.cat.logger.NamedThreadFactory

import unnamed.ExecutorShutdownHelper

/**
 * A [ThreadPoolExecutor] that logs any exceptions it encounters.
 */
class PrintOnExceptionThreadPoolExecutor(
	threadFactory: ThreadFactory,
	fixedPoolSize: Int,
	maximumPoolSize: Int): ThreadPoolExecutor(
		fixedPoolSize,
		maximumPoolSize,
		0L,
		TimeUnit.MILLISECONDS,
		LinkedBlockingQueue(),
		threadFactory), AutoCloseable {

	/**
	 * The thread-name prefix comes last here, while the primary constructor takes the factory
	 * first. Callers must keep the two sizes in the right order.
	 */
	constructor(
			fixedPoolSize: Int,
			maximumPoolSize: Int,
			threadNamePrefix: String)
			: this(
		NamedThreadFactory(threadNamePrefix),
		fixedPoolSize,
		maximumPoolSize)

	override fun afterExecute(r: Runnable, t: Throwable?) {
		super.afterExecute(r, t)
		logFailure(r, t)
	}

	override fun close() {
		ExecutorShutdownHelper.shutdownAndAwait(this)
	}
}
