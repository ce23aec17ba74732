/*
 * A constant message supplier, passed wherever a () -> String lambda is expected.
 */
package technology.cariad.cat.rhmi.appkit

internal object UncaughtCoroutineExceptionMessage : () -> String {
    override fun invoke() = "handleException(): Uncaught exception occurred in coroutines"
}
