/*
 * Forwards signals from whichever emitter is current by subscribing one shared ProxySignal to it,
 * which calls propagate on the proxy.
 */
package uk.co.obtenix.mybentley.common.signal

class ProxySignalEmitter : SignalEmitter() {

    val signal = ProxySignal()

    var current: SignalEmitter? = null
        set(value) {
            // Reassigning the same emitter does nothing; the new one is subscribed before the old
            // one drops the signal.
            if (field != value) {
                value?.subscribe(signal)
                field?.unsubscribe(signal)

                field = value
            }
        }

    inner class ProxySignal : Signal {
        override fun fire() = propagate()
    }

}
