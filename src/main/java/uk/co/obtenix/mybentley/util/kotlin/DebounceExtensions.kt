/*
 * Keeps at most one pending delayed job per key. Each debounce call cancels the key's earlier job
 * and launches a new one that waits delayMs, runs body, then removes its map entry. One mutex
 * guards the shared map for both debounce and cancelForKey.
 */
package uk.co.obtenix.mybentley.util.kotlin

import java.lang.ref.WeakReference
import java.util.LinkedHashMap
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object DebounceExtensions {

  private val mutex = Mutex()
  /**
   * Weak references let unreachable jobs be collected; a cleared entry yields null and is skipped.
   */
  private val jobsByKey = LinkedHashMap<Any, WeakReference<Job>>()

  suspend fun cancelForKey(key: Any) {
    mutex.lock()
    jobsByKey[key]?.get()?.cancel()
    jobsByKey.remove(key)
    mutex.unlock()
  }

  suspend fun debounce(
    key: Any,
    delayMs: Long = 500L,
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
    body: suspend () -> Unit
  ) {
    mutex.lock()
    // Calls at 0 ms and 300 ms with delayMs 500 run body once, at about 800 ms.
    jobsByKey[key]?.get()?.cancel()
    val job =
      CoroutineScope(coroutineContext + dispatcher).launch {
        delay(delayMs)
        body()
        // The finished job drops its own entry.
        mutex.withLock {
          if (jobsByKey[key]?.get() === coroutineContext[Job]) {
            jobsByKey.remove(key)
          }
        }
      }
    jobsByKey[key] = WeakReference(job)
    mutex.unlock()
  }
}
