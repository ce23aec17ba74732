/*
 * A dispatcher that hands blocks to Dispatchers.Default, or runs them at once on the calling
 * thread.
 */
package uk.co.obtenix.mybentley.common.data

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object WorkerPool : CoroutineDispatcher() {
    // When set, blocks run on the calling thread instead of being dispatched
    var runImmediately = false

    /**
     * The flag is read on every dispatch, so changing it affects only blocks dispatched
     * afterwards.
     */
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        if (runImmediately) {
            block.run()
        } else {
            Dispatchers.Default.dispatch(context, block)
        }
    }
}
