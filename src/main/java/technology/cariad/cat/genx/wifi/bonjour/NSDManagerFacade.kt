/*
 * Puts Android's NsdManager behind an interface, so callers work with this type rather than the
 * system service itself. The companion factory builds an anonymous implementation bound to a
 * Context. Each method fetches NsdManager from that Context again and passes the call straight on.
 * If the system service is missing or is not an NsdManager, the call does nothing. The
 * implementation keeps no state beyond the Context, so callers must hold on to their own listeners
 * for the stop and unregister calls.
 */
package technology.cariad.cat.genx.wifi.bonjour

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import java.util.concurrent.ExecutorService

/**
 * Suppressed because the two-argument resolveService is deprecated in NsdManager.
 */
@Suppress("DEPRECATION")
interface NSDManagerFacade {

    fun stopServiceDiscovery(discoveryListener: NsdManager.DiscoveryListener)

    fun registerServiceInfoCallback(
        serviceInfo: NsdServiceInfo,
        executor: ExecutorService,
        newServiceCallback: NsdManager.ServiceInfoCallback
    )

    fun discoverServices(serviceType: String, protocolDnsSd: Int, discoveryListener: NsdManager.DiscoveryListener)

    fun resolveService(serviceInfo: NsdServiceInfo, executor: ExecutorService, newResolveListener: NsdManager.ResolveListener)

    fun resolveService(serviceInfo: NsdServiceInfo, newResolveListener: NsdManager.ResolveListener)

    fun unregisterServiceInfoCallback(listener: NsdManager.ServiceInfoCallback)

    /**
     * Null when the Context gives no NsdManager; each method that forwards a call then does
     * nothing and reports no error.
     */
    val nsdManager: NsdManager?

    companion object {
        // The invoke operator lets callers write NSDManagerFacade(context) as if it were a
        // constructor.
        operator fun invoke(context: Context): NSDManagerFacade {
            return object : NSDManagerFacade {

                override fun resolveService(
                    serviceInfo: NsdServiceInfo,
                    executor: ExecutorService,
                    newResolveListener: NsdManager.ResolveListener
                ) {
                    // This executor overload calls back on the given executor;
                    // NonTiramisuBonjourDiscoveryManager chooses it only after its SDK and
                    // extension check.
                    nsdManager?.resolveService(serviceInfo, executor, newResolveListener)
                }

                override fun resolveService(serviceInfo: NsdServiceInfo, newResolveListener: NsdManager.ResolveListener) {
                    nsdManager?.resolveService(serviceInfo, newResolveListener)
                }

                override fun discoverServices(
                    serviceType: String,
                    protocolDnsSd: Int,
                    discoveryListener: NsdManager.DiscoveryListener
                ) {
                    nsdManager?.discoverServices(serviceType, protocolDnsSd, discoveryListener)
                }

                override val nsdManager: NsdManager?
                    get() {
                        // getSystemService returns an untyped value, so the is-check below turns
                        // null or any other type into null.
                        val manager = context.getSystemService(Context.NSD_SERVICE)
                        return if (manager is NsdManager) {
                            manager
                        } else {
                            null
                        }
                    }

                override fun registerServiceInfoCallback(
                    serviceInfo: NsdServiceInfo,
                    executor: ExecutorService, newServiceCallback: NsdManager.ServiceInfoCallback
                ) {
                    nsdManager?.registerServiceInfoCallback(
                        serviceInfo,
                        executor,
                        newServiceCallback
                    )
                }

                /**
                 * NsdManager expects the same listener object that was passed to discoverServices.
                 */
                override fun stopServiceDiscovery(discoveryListener: NsdManager.DiscoveryListener) {
                    nsdManager?.stopServiceDiscovery(discoveryListener)
                }

                /**
                 * NsdManager expects the same callback object that was passed to
                 * registerServiceInfoCallback.
                 */
                override fun unregisterServiceInfoCallback(listener: NsdManager.ServiceInfoCallback) {
                    nsdManager?.unregisterServiceInfoCallback(listener)
                }
            }
        }
    }
}
