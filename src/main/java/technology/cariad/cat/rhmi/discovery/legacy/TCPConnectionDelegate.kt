package technology.cariad.cat.rhmi.discovery.legacy

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Interface to call methods back from the TCP sender thread.
 */
interface TCPConnectionDelegate {

    /**
     * Called back if the connection fails.
     */
    fun notifyConnectionFailed()

    /**
     * A flag that signalizes if the thread is running or should stop.
     */
    fun getRunningFlag(): AtomicBoolean
}
