/*
 * A function object that returns a constant coroutine-crash message string.
 */
package technology.cariad.cat.audials

private object CoroutineCrashMessage : () -> String {

    override fun invoke() = "Audials.Client: Coroutine crashed"

}
