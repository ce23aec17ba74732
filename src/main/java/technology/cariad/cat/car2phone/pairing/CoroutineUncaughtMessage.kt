/*
 * Supplies the fixed uncaught-exception log text as a reusable function object.
 */
package technology.cariad.cat.car2phone.pairing

internal object CoroutineUncaughtMessage : () -> String {
    override fun invoke(): String = "handleException(): Uncaught exception occurred in coroutines"
}
