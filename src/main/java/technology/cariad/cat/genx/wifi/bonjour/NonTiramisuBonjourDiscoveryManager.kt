/*
 * Resolves discovered car2phone services through NsdManager's resolve listener. resolveService
 * overrides the base class hook: it filters by type, then starts a resolve with a new
 * ServiceInfoListener. If the resolve succeeds and the type matches, the result goes back to the
 * base class through onC2PServiceResolved. Resolve failures and stop events are only logged. A
 * lost service also only produces log lines.
 */
package technology.cariad.cat.genx.wifi.bonjour

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Build
import android.os.ext.SdkExtensions
import technology.cariad.cat.genx.wifi.WifiManager
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn

@Suppress("DEPRECATION")
class NonTiramisuBonjourDiscoveryManager(
    context: Context,
    nsdManager: NSDManagerFacade,
    wifiManager: WifiManager
) : AbstractBonjourDiscoveryManager(context, nsdManager, wifiManager) {

    /**
     * Keeps the service as it was discovered, so a failure log can show it next to the info
     * NsdManager reports; one instance is created per resolve request.
     */
    inner class ServiceInfoListener(val originalNsdServiceInfo: NsdServiceInfo) :
        NsdManager.ResolveListener {

        /**
         * Only logged: there is no retry, and the base class is not told.
         */
        override fun onResolveFailed(serviceInfo: NsdServiceInfo?, errorCode: Int) {
            LCCLog.log(
                LogMessage(
                    "GenX_Bonjour",
                    LogLevel.Verbose,
                    {
                        "onResolveFailed(): " +
                                "errorCode = $errorCode, " +
                                "originalNsdServiceInfo = $originalNsdServiceInfo, " +
                                "serviceInfo = $serviceInfo"
                    },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )
        }

        override fun onServiceResolved(serviceInfo: NsdServiceInfo?) {
            LCCLog.log(
                LogMessage(
                    "GenX_Bonjour",
                    LogLevel.Verbose,
                    { "onServiceResolved(): serviceInfo = $serviceInfo" },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )
            val type = serviceInfo?.serviceType
            // A resolved type may end with a dot, so "_car2phone._tcp." becomes "_car2phone._tcp".
            // A null info or null type fails the match, and nothing is passed on.
            val typeTrimmed = type?.trimEnd('.')
            if (typeTrimmed == EXPECTED_CAR2PHONE_SERVICE) onC2PServiceResolved(serviceInfo)
        }

        override fun onStopResolutionFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
            LCCLog.log(
                LogMessage(
                    "GenX_Bonjour",
                    LogLevel.Verbose,
                    { "onStopResolutionFailed(): serviceInfo = $serviceInfo, errorCode = $errorCode" },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )
        }

        override fun onResolutionStopped(serviceInfo: NsdServiceInfo) {
            LCCLog.log(
                LogMessage(
                    "GenX_Bonjour",
                    LogLevel.Verbose,
                    { "onResolutionStopped(): serviceInfo = $serviceInfo" },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )
        }
    }

    /**
     * The lost-service hook only writes log lines here.
     */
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
        // Compared as is, with no trailing-dot trimming, so only an exact "_car2phone._tcp" type
        // writes the second log line.
        if (serviceInfo.serviceType == EXPECTED_CAR2PHONE_SERVICE) {
            LCCLog.log(
                LogMessage(
                    "GenX_Bonjour",
                    LogLevel.Verbose,
                    { "onServiceLost(): Lost $EXPECTED_CAR2PHONE_SERVICE, unregister ServiceInfoCallback" },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )
        }
    }

    override fun resolveService(serviceInfo: NsdServiceInfo) {
        // Trailing dots are removed so a discovered type such as "_car2phone._tcp." matches the
        // constant; all other types are ignored.
        val type = serviceInfo.serviceType.trimEnd('.')
        if (type == EXPECTED_CAR2PHONE_SERVICE) {
            LCCLog.log(
                LogMessage(
                    "GenX_Bonjour",
                    LogLevel.Info,
                    { "resolveServiceAPI34AndBelow(): Found ${serviceInfo.serviceType}, register ServiceInfoListener" },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )
            // Any exception thrown while starting the resolve is caught and logged as a warning,
            // so one failed resolve does not escape to the caller.
            runCatching {
                val nsdServiceInfoCallback = ServiceInfoListener(serviceInfo)
                // The executor overload is used on R or newer when the Tiramisu SDK extension
                // version is at least 3; otherwise the deprecated two-argument form is used.
                // executor comes from the base class.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.TIRAMISU) >= 3) {
                    nsdManager.resolveService(serviceInfo, executor, nsdServiceInfoCallback)
                } else {
                    nsdManager.resolveService(serviceInfo, nsdServiceInfoCallback)
                }
            }.onFailure {
                logWarn("GenX_Bonjour", it) { "resolveServiceAPI34AndBelow(): Failed to register ServiceInfoListener" }
            }

        }
    }
}
