/*
 * The states of a loading process. States without data compare by class only, so two separate
 * Loading instances are equal and hash alike.
 */
package technology.cariad.cat.observing

sealed class LoadingState<ErrorType> {

    // States without data are equal when they are of the same class
    override fun equals(other: Any?) = (other?.javaClass == javaClass)
    override fun hashCode() = this.javaClass.hashCode()

    /**
     * As a data class, Error gets its own generated equals and hashCode that compare error, in
     * place of the class-only rule.
     */
    data class Error<ErrorType>(val error: ErrorType?) : LoadingState<ErrorType>()
    class Loaded<ErrorType> : LoadingState<ErrorType>() {
        override fun toString() = "Loaded()"
    }
    class Loading<ErrorType> : LoadingState<ErrorType>() {
        override fun toString() = "Loading()"
    }
    class NotYetLoaded<ErrorType> : LoadingState<ErrorType>() {
        override fun toString() = "NotYetLoaded()"
    }
}
