/*
 * Wraps a lambda so a scheduled dispatch can be cancelled, with cancel invoking it on each call.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle

class DispatcherCancellable(val cancelAction: () -> Unit) {

    fun cancel() {
        cancelAction()
    }
}
