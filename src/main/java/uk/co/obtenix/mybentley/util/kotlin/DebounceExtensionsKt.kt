/*
 * Non-suspending wrappers that launch the shared DebounceExtensions calls in the receiver scope
 * and return before they run.
 */
package uk.co.obtenix.mybentley.util.kotlin

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun CoroutineScope.cancelForKey(key: Any) {
  launch { DebounceExtensions.cancelForKey(key) }
}

fun CoroutineScope.debounce(
  key: Any,
  delayMs: Long = 500L,
  dispatcher: CoroutineDispatcher = Dispatchers.IO,
  body: suspend () -> Unit
) {
  // The debounced job ends up under this scope, so cancelling the scope cancels it.
  launch { DebounceExtensions.debounce(key, delayMs, dispatcher, body) }
}
