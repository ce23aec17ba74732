/*
 * Throwable errors for an RPA start: AlreadyStarted, or UnableToStart carrying an RPAStatus.
 */
package technology.cariad.cat.remoteparkassist.plugin

interface RPAStarterResult {
    sealed class Error : Throwable() {
        data object AlreadyStarted : Error()

        data class UnableToStart(val status: RPAStarter.RPAStatus) : Error()
    }
}
