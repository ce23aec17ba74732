/*
 * Tracks the _car2phone._tcp service found by network service discovery by registering an
 * NsdManager.ServiceInfoCallback for it, which keeps delivering updates after the first
 * resolution. resolveService registers the callback and stores it in c2pServiceCallback. The
 * callback's updates then flow into onC2PServiceResolved, and its failures clear
 * resolvedC2PService. When discovery reports the service lost, onServiceLost unregisters the
 * callback and prunes potentialWifiClients. Reset unregisters the callback before the base class
 * clears its own state.
 */
package technology.cariad.cat.genx.wifi.bonjour

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import kotlinx.coroutines.flow.update
import technology.cariad.cat.genx.wifi.WifiManager
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn

/**
 * Extends the base discovery manager and overrides only resolution, loss and reset; nsdManager,
 * executor, resolvedC2PService and potentialWifiClients come from the base class.
 */
class TiramisuBonjourDiscoveryManager(
    context: Context,
    nsdManager: NSDManagerFacade,
    wifiManager: WifiManager
) : AbstractBonjourDiscoveryManager(context, nsdManager, wifiManager) {

    /**
     * Inner so it can write the outer resolvedC2PService and call onC2PServiceResolved and
     * onC2PServiceLost; serviceInfo is mutable so later loss reports carry the most recent update.
     */
    inner class ServiceCallback(
        var serviceInfo: NsdServiceInfo
    ) : NsdManager.ServiceInfoCallback {

        override fun onServiceInfoCallbackRegistrationFailed(errorCode: Int) {
            LCCLog.log(
                LogMessage(
                    "GenX_Bonjour",
                    LogLevel.Verbose,
                    {
                        "onServiceInfoCallbackRegistrationFailed(): " +
                                "errorCode = $errorCode, serviceInfo = $serviceInfo"
                    },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )

            // A failed registration means no updates will arrive, so any previously resolved
            // service is dropped rather than left stale.
            resolvedC2PService = null
        }

        override fun onServiceInfoCallbackUnregistered() {
            LCCLog.log(
                LogMessage(
                    "GenX_Bonjour",
                    LogLevel.Verbose,
                    {
                        "onServiceInfoCallbackUnregistered(): " +
                                "serviceInfo = $serviceInfo"
                    },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )

            // After unregistering, this callback no longer tracks the service, so the resolved
            // value is cleared.
            resolvedC2PService = null
        }

        override fun onServiceLost() {
            LCCLog.log(
                LogMessage(
                    "GenX_Bonjour",
                    LogLevel.Verbose,
                    {
                        "onServiceLost(): " +
                                "serviceInfo = $serviceInfo"
                    },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )

            // Passes the info from the latest accepted update, not necessarily the one the
            // callback was created with.
            onC2PServiceLost(serviceInfo)
        }

        override fun onServiceUpdated(serviceInfo: NsdServiceInfo) {
            LCCLog.log(
                LogMessage(
                    "GenX_Bonjour",
                    LogLevel.Verbose,
                    { "onServiceUpdated(): serviceInfo = $serviceInfo" },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )

            // Only car2phone updates replace the stored info and are reported as resolved; updates
            // of any other type are logged and otherwise ignored.
            if (serviceInfo.serviceType.trimEnd('.') == "_car2phone._tcp") {
                this.serviceInfo = serviceInfo

                onC2PServiceResolved(serviceInfo)
            }
        }
    }

    /**
     * Holds at most one registered callback; null when none is registered.
     */
    private var c2pServiceCallback: ServiceCallback? = null

    override fun onServiceLost(serviceInfo: NsdServiceInfo) {
        LCCLog.log(
            LogMessage(
                "GenX_Bonjour",
                LogLevel.Verbose,
                { "onServiceLost(): Lost service: $serviceInfo" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )

        // Losses of other service types are only logged.
        if (serviceInfo.serviceType.trimEnd('.') == "_car2phone._tcp") {
            LCCLog.log(
                LogMessage(
                    "GenX_Bonjour",
                    LogLevel.Verbose,
                    { "onServiceLost(): Lost _car2phone._tcp, unregister ServiceInfoCallback" },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )

            // Any exception from unregistering is logged and swallowed; the clearing below runs
            // only after the unregister call returns.
            runCatching {
                // If no callback is registered, nothing is cleared and no clients are removed.
                c2pServiceCallback?.let {

                    nsdManager.unregisterServiceInfoCallback(it)

                    c2pServiceCallback = null
                    resolvedC2PService = null

                    // Example: the clients have addresses A and B, and isAddressRegistered is true
                    // for A on the lost service; the filter yields [A], so the list becomes [B].
                    potentialWifiClients.update { clients ->
                        val serviceLost = clients.filter { next ->
                            serviceInfo.isAddressRegistered(next.address)
                        }

                        // Subtracting a set removes every client equal to one in it, including
                        // duplicates.
                        clients - serviceLost.toSet()
                    }
                }
            }.onFailure { e ->
                logWarn("GenX_Bonjour", e) { "onServiceFound(): Failed to register ServiceInfoCallback" }
            }
        }
    }

    /**
     * Unregisters this class's callback first, then lets the base class reset the rest.
     */
    override fun resetNsdServiceInfoCallbacksAndFoundServices() {
        c2pServiceCallback?.let {
            nsdManager.unregisterServiceInfoCallback(it)
        }
        // Cleared unconditionally, so the field is null even if no callback was registered.
        c2pServiceCallback = null

        super.resetNsdServiceInfoCallbacksAndFoundServices()
    }

    override fun resolveService(serviceInfo: NsdServiceInfo) {
        LCCLog.log(
            LogMessage(
                "GenX_Bonjour",
                LogLevel.Verbose,
                { "resolveService()" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )

        val type = serviceInfo.serviceType
        // The reported service type may carry a trailing dot
        val serviceName = type.trimEnd('.')
        // Example: "_car2phone._tcp." trims to "_car2phone._tcp" and matches; any other type
        // registers no callback.
        if (serviceName == "_car2phone._tcp") {
            LCCLog.log(
                LogMessage(
                    "GenX_Bonjour",
                    LogLevel.Info,
                    { "resolveService(): Found ${serviceInfo.serviceType}, ${serviceInfo.serviceName}" },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )

            // Any earlier callback is unregistered first so that only one stays active; a failure
            // is logged and registration still proceeds.
            c2pServiceCallback?.let {
                try {
                    LCCLog.log(
                        LogMessage(
                            "GenX_Bonjour",
                            LogLevel.Info,
                            { "resolveService(): Unregister previous registered serviceCallback for $serviceInfo" },
                            null,
                            correctedClassFromThisDoNotUse(),
                            Thread.currentThread().name
                        )
                    )

                    nsdManager.unregisterServiceInfoCallback(it)
                } catch (e: Throwable) {
                    logWarn("GenX_Bonjour") { "resolveService(): Failed to unregister ServiceInfoCallback" }
                }
                c2pServiceCallback = null
            }

            val serviceCallback = ServiceCallback(serviceInfo)
            try {
                LCCLog.log(
                    LogMessage(
                        "GenX_Bonjour",
                        LogLevel.Info,
                        { "resolveService(): Register new serviceCallback for $serviceInfo" },
                        null,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name
                    )
                )

                // Callbacks are delivered on the base class's executor.
                nsdManager.registerServiceInfoCallback(
                    /* serviceInfo = */ serviceInfo,
                    /* executor = */ executor,
                    /* callback = */ serviceCallback
                )

                // Stored only after the register call returns, so a registration that throws
                // leaves the field null.
                c2pServiceCallback = serviceCallback
            } catch (e: Throwable) {
                logWarn("GenX_Bonjour", e) { "resolveService(): Failed to register ServiceInfoCallback" }
            }
        }
    }
}
