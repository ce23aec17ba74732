/*
 * True only for Loading, checked by type; every other state gives false.
 */
package technology.cariad.cat.observing

val LoadingState<*>.isLoading: Boolean
    get() {
        return this is LoadingState.Loading<*>
    }
