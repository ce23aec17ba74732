/*
 * Coroutine scope on Dispatchers.Default built on WifiManager.baseContext; elements added later
 * replace same-key ones in baseContext, so this dispatcher and exception handler always apply.
 */
package technology.cariad.cat.reachability

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * A coroutine scope that will be used during connectivity request handling.
 */
internal class WifiScope : CoroutineScope {

    override val coroutineContext: CoroutineContext = WifiManager.baseContext +
        CoroutineName("WifiManager") +
        Dispatchers.Default +
        WifiScopeExceptionHandler(this)
}
