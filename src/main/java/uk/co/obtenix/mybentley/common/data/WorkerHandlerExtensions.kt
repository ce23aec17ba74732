/*
 * Wraps a coroutine scope as an Executor that launches each runnable in that scope.
 */
@file:JvmName("WorkerHandlerKt")

package uk.co.obtenix.mybentley.common.data

import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun CoroutineScope.asExecutor() = Executor { runnable ->
    launch {
        runnable.run()
    }
}
