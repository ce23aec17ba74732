/*
 * Supplies the fixed text WifiScopeExceptionHandler logs for an uncaught coroutine exception.
 */
package technology.cariad.cat.reachability

internal object CoroutineExceptionMessage : () -> String {

    override fun invoke(): String {
        return "handleException(): Uncaught exception occurred in coroutines"
    }
}
