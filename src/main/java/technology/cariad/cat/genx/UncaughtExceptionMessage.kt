/*
 * Supplies the fixed log text for uncaught coroutine exceptions as a message function.
 */
package technology.cariad.cat.genx

internal object UncaughtExceptionMessage : () -> String {
    override fun invoke(): String = "handleException(): Uncaught exception occurred in coroutines"
}
