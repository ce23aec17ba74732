/*
 * Finds mock servers advertised over DNS-SD on the local network and keeps them in an observable
 * list. startDiscovery registers one shared listener. Every found service is resolved to get its
 * address, turned into a WiremockServer and appended if it is not already present, and every lost
 * service is removed again. stopDiscovery must be given that same listener instance, which is why
 * it is held in a field. Choosing a server turns it into an HTTP base URL that is passed to the
 * callback from the constructor.
 */
package uk.co.obtenix.mybentley.gem.wiremock

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo

import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.mutableBindableOf

import technology.cariad.cat.logger.L

import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel

class WiremockServerDetectionGemViewModel(private val onServerSelected: (String) -> Unit) : AndroidViewModel() {
    val serverList: MutableBindable<List<WiremockServer>> = mutableBindableOf(emptyList<WiremockServer>())
    private val discoveryListener = DiscoveryListener()
    /**
     * The manager is looked up from the application context on every access rather than cached.
     */
    private val nsdManager: NsdManager
        get() = ApplicationContextProvider.applicationContext.getSystemService(Context.NSD_SERVICE) as NsdManager

    fun startDiscovery() {
        nsdManager.discoverServices("_qmwiremock._tcp.", NsdManager.PROTOCOL_DNS_SD, discoveryListener)
    }

    fun stopDiscovery() {
        nsdManager.stopServiceDiscovery(discoveryListener)
    }

    fun selectServer(data: WiremockServer) {
        val url = "http://" + data.hostAddress + ":" + data.port
        onServerSelected(url)
    }

    private fun resolveService(serviceToResolve: NsdServiceInfo) {
        nsdManager.resolveService(serviceToResolve,
        object : NsdManager.ResolveListener {
            override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
                L.logWarn {
                    "onResolveFailed(): " +
                            "Resolve failed (serviceInfo = '$serviceInfo'; errorCode = '$errorCode')"
                }

                // Try resolving the originally discovered service again while another resolve
                // holds the manager; any other failure is final
                if (errorCode == NsdManager.FAILURE_ALREADY_ACTIVE) {
                    resolveService(serviceToResolve)
                }
            }

            override fun onServiceResolved(serviceInfo: NsdServiceInfo) {
                L.logDebug { "onServiceResolved(): Resolve successful (serviceInfo = '$serviceInfo')" }

                // The current list is copied and a new one is assigned, so observers see a change
                // only when a server not already listed, by value equality, is added.
                val servers = serverList.value.toMutableList()
                val server = WiremockServer.fromServiceInfo(serviceInfo)
                server?.let {
                    if (!servers.contains(it)) {
                        servers.add(it)
                        serverList.value = servers
                    }
                }
            }
        })
    }

    private inner class DiscoveryListener : NsdManager.DiscoveryListener {
        override fun onDiscoveryStarted(serviceType: String) {
            L.logVerbose { "onDiscoveryStarted(): Discovery started (serviceType = '$serviceType')" }
        }

        override fun onDiscoveryStopped(serviceType: String) {
            L.logVerbose { "onDiscoveryStopped(): Discovery stopped (serviceType = '$serviceType')" }
        }

        /**
         * A found service has no usable address until it is resolved, so it joins the list only in
         * the resolve callback.
         */
        override fun onServiceFound(serviceInformation: NsdServiceInfo) {
            this@WiremockServerDetectionGemViewModel.resolveService(serviceInformation)
        }

        /**
         * The lost record is converted the same way as resolved ones, so it removes an entry only
         * when its name, host and port equal those stored.
         */
        override fun onServiceLost(serviceInformation: NsdServiceInfo?) {
            serviceInformation?.let {
                val servers = this@WiremockServerDetectionGemViewModel.serverList.value.toMutableList()
                val server = WiremockServer.fromServiceInfo(it)
                server?.let {
                    if (servers.contains(it)) {
                        servers.remove(it)
                        this@WiremockServerDetectionGemViewModel.serverList.value = servers
                    }
                }
            }
        }

        override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
            L.logWarn {
                "onStartDiscoveryFailed(): " +
                        "Discovery start failed (serviceType = '$serviceType'; errorCode = '$errorCode')"
            }
        }

        override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
            L.logWarn {
                "onStopDiscoveryFailed(): " +
                        "Discovery stop failed (serviceType = '$serviceType'; errorCode = '$errorCode')"
            }
        }
    }
}
