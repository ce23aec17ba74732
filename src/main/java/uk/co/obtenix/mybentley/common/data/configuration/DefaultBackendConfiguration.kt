/*
 * Resolves each backend endpoint, client identifier and key from a BackendPreset, branching on its
 * backend environment (LIVE, APPROVAL, DEV), its CMS environment and the market checks
 * BentleyApplication.isChina and MarketRegionManager. Every override is a computed getter, so each
 * access re-reads the preset and market state. Most of them also pass a lambda to L.logDebug that formats
 * the result with a companion describe helper. The consent URLs combine baseUrl with fixed
 * segments and textsSegment, and mbbFalBaseUrl combines an environment base with fsCarName.
 */
package uk.co.obtenix.mybentley.common.data.configuration

import android.net.Uri
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.BentleyApplication
import uk.co.obtenix.mybentley.backend.Secrets
import uk.co.obtenix.mybentley.common.data.BackendEnvironment
import uk.co.obtenix.mybentley.common.data.BackendMode
import uk.co.obtenix.mybentley.common.data.BackendPreset
import uk.co.obtenix.mybentley.common.data.CMSBackend
import uk.co.obtenix.mybentley.common.data.CMSEnvironment
import uk.co.obtenix.mybentley.config.Configuration
import uk.co.obtenix.mybentley.util.MarketRegionManager
import uk.co.obtenix.mybentley.util.RegionCode
import uk.co.obtenix.mybentley.util.kotlin.appendPathSegments

/**
 * The class is open so a subclass can replace single endpoints and inherit the rest. backendPreset
 * is the only constructor input and the sole source of both environments.
 */
open class DefaultBackendConfiguration(val backendPreset: BackendPreset) : BackendConfiguration {

    private var mockFlag = false

    /**
     * Each helper only formats a fixed label and the given value into one String, returned as Any.
     * Because the labels are literal text, renaming a property does not change its log line.
     */
    companion object {
        fun describeBleIdentificationServiceUrl(bleIdentificationServiceUrl: Uri): String {
            return "BackendConfiguration: bleIdentificationServiceURL = $bleIdentificationServiceUrl"
        }

        fun describeCmsBaseUrl(cmsBaseUrl: Uri): String {
            return "BackendConfiguration: cmsBaseUrl = $cmsBaseUrl"
        }

        fun describeIdkIdentityPortalUrl(idkIdentityPortalUrl: Uri): String {
            return "BackendConfiguration: idkIdentityPortalUrl = $idkIdentityPortalUrl"
        }

        fun describeConsentV1IdkUrl(consentV1IdkUrl: Uri): String {
            return "BackendConfiguration: consentV1IdkURL = $consentV1IdkUrl"
        }

        fun describeConsentV1Url(consentV1Url: Uri): String {
            return "BackendConfiguration: consentV1URL = $consentV1Url"
        }

        fun describeConsentV3LegalUrl(consentV3LegalUrl: Uri): String {
            return "BackendConfiguration: consentV3LegalURL = $consentV3LegalUrl"
        }

        fun describeConsentV3UserUrl(consentV3UserUrl: Uri): String {
            return "BackendConfiguration: consentV3UserURL = $consentV3UserUrl"
        }

        fun describeCustomerProfile(customerProfileUrl: Uri): String {
            return "BackendConfiguration: customerProfile = $customerProfileUrl"
        }

        fun describeDestinationSyncUrl(destinationSyncUrl: Uri): String {
            return "BackendConfiguration: destinationSyncURL = $destinationSyncUrl"
        }

        // The key itself is not written to the log, only whether it is present.
        fun describeFlagsmithEnvironmentKey(flagsmithEnvironmentKey: String): String {
            val state = if (flagsmithEnvironmentKey.isEmpty()) "<empty>" else "<set>"
            return "BackendConfiguration: flagsmithEnvironmentKey = $state"
        }

        // The app code itself is not written to the log, only whether it is present.
        fun describeHereBentleyAppCode(hereBentleyAppCode: String): String {
            val state = if (hereBentleyAppCode.isEmpty()) "<empty>" else "<set>"
            return "BackendConfiguration: hereBentleyAppCode = $state"
        }

        fun describeHereBentleyAppId(hereBentleyAppId: String): String {
            return "BackendConfiguration: hereBentleyAppID = $hereBentleyAppId"
        }

        fun describeIdkAccountUrl(idkAccountUrl: Uri): String {
            return "BackendConfiguration: idkAccountURL = $idkAccountUrl"
        }

        fun describeIdkPortalUrl(idkPortalUrl: Uri): String {
            return "BackendConfiguration: idkIdentityPortalUrl = $idkPortalUrl"
        }

        fun describeIdkClientIdAndroid(idkClientIdAndroid: String): String {
            return "BackendConfiguration: idkClientIDAndroid = $idkClientIdAndroid"
        }

        /**
         * This helper takes the fsCarName segment rather than a URL, so one read of mbbFalBaseUrl
         * produces two descriptions: first the segment, then the full URL.
         */
        fun describeMbbFalDeploymentPath(deploymentPath: String): String {
            return "BackendConfiguration: mbbFALBaseUrlDeploymentPath = $deploymentPath"
        }

        fun describeMbbFalBaseUrl(mbbFalBaseUrl: Uri): String {
            return "BackendConfiguration: mbbFALBaseUrl = $mbbFalBaseUrl"
        }

        fun describeMbbMalBaseUrl(mbbMalBaseUrl: Uri): String {
            return "BackendConfiguration: mbbMALBaseUrl = $mbbMalBaseUrl"
        }

        fun describeMbbOAuthUrl(mbbOAuthUrl: Uri): String {
            return "BackendConfiguration: mbbOAuthUrl = $mbbOAuthUrl"
        }

        fun describeOdpMalBaseUrl(odpMalBaseUrl: Uri): String {
            return "BackendConfiguration: odpMALBaseUrl = $odpMalBaseUrl"
        }

        fun describePortalAuthUrl(portalAuthUrl: Uri): String {
            return "BackendConfiguration: portalAuthUrl = $portalAuthUrl"
        }

        fun describePortalCoreUrl(portalCoreUrl: Uri): String {
            return "BackendConfiguration: portalCoreUrl = $portalCoreUrl"
        }

        fun describeRedirectUri(redirectUri: Uri): String {
            return "BackendConfiguration: redirectUri = $redirectUri"
        }

        fun describeVehicleTrackingServiceUrl(vehicleTrackingServiceUrl: Uri): String {
            return "BackendConfiguration: vehicleTrackingServiceURL = $vehicleTrackingServiceUrl"
        }
    }


    override val cmsBackend: CMSBackend
        get() = backendPreset.cmsBackend

    /**
     * Unlike consentV1Url and consentV3LegalUrl, this URL adds no textsSegment, so APPROVAL and
     * DEV yield the identical URL.
     */
    override val consentV3UserUrl: Uri
        get() =
            (baseUrl.appendPathSegments("v3/users")).also { url ->
                L.logDebug { describeConsentV3UserUrl(url) }
            }

    /**
     * Uri.withAppendedPath adds fsCarName as one encoded segment to the environment's base.
     * Example: APPROVAL on a China build reads fs-car-ng, giving mbbFalBaseUrlApproval followed by
     * /fs-car-ng; outside China the same environment gets fs-car-demo.
     */
    override val mbbFalBaseUrl: Uri
        get() = when (environment) {
            BackendEnvironment.LIVE -> Uri.withAppendedPath(
                Configuration.mbbFalBaseUrlLive,
                fsCarName
            )

            BackendEnvironment.APPROVAL -> Uri.withAppendedPath(
                Configuration.mbbFalBaseUrlApproval,
                fsCarName
            )

            BackendEnvironment.DEV -> Uri.withAppendedPath(
                Configuration.mbbFalBaseUrlDev,
                fsCarName
            )

        }.also { url ->
            L.logDebug { describeMbbFalBaseUrl(url) }
        }

    /**
     * The region is looked up on every read. A null lookup, or any region other than North America
     * or China, falls to the EMEA constant. APPROVAL and DEV share the sandbox set, so they differ
     * from LIVE but not from each other.
     */
    override val idkIdentityPortalUrl: Uri
        get() = when (environment) {
            BackendEnvironment.LIVE -> when (MarketRegionManager.findRegionForCountry()?.region) {
                RegionCode.NORTH_AMERICA -> Configuration.connectedVehicleBaseUrlNaLive
                RegionCode.CHINA -> Configuration.connectedVehicleBaseUrlChinaLive
                else -> Configuration.connectedVehicleBaseUrlEmeaLive
            }

            BackendEnvironment.APPROVAL, BackendEnvironment.DEV -> when (MarketRegionManager.findRegionForCountry()?.region) {
                RegionCode.NORTH_AMERICA -> Configuration.connectedVehicleBaseUrlNaSandbox
                RegionCode.CHINA -> Configuration.connectedVehicleBaseUrlChinaSandbox
                else -> Configuration.connectedVehicleBaseUrlEmeaSandbox
            }
        }.also { url ->
            L.logDebug { describeIdkIdentityPortalUrl(url) }
        }

    /**
     * Uses the fixed consentIdkIdentifier instead of textsSegment, so only baseUrl varies with the
     * environment.
     */
    override val consentV1IdkUrl: Uri
        get() =
            (baseUrl.appendPathSegments(
                "v1/texts",
                Configuration.consentIdkIdentifier
            )).also { url ->
                L.logDebug { describeConsentV1IdkUrl(url) }
            }

    /**
     * APPROVAL and DEV share one secret, and only LIVE has its own; hereBentleyAppId below splits
     * the same way.
     */
    override val hereBentleyAppCode: String
        get() = when (environment) {
            BackendEnvironment.LIVE -> Secrets.hereBentleyAppCodeLive
            BackendEnvironment.APPROVAL, BackendEnvironment.DEV -> Secrets.hereBentleyAppCodeDev
        }.also { appCode ->
            L.logDebug { describeHereBentleyAppCode(appCode) }
        }

    override val hereBentleyAppId: String
        get() = when (environment) {
            BackendEnvironment.LIVE -> Secrets.hereBentleyAppIDLive
            BackendEnvironment.APPROVAL, BackendEnvironment.DEV -> Secrets.hereBentleyAppIDDev
        }.also { appId ->
            L.logDebug { describeHereBentleyAppId(appId) }
        }

    /**
     * Narrows the interface's String? to String and returns one fixed address for every
     * environment and market, without logging.
     */
    override val cookiePolicyUrl: String
        get() = "https://www.automaker.example/en/pages/cookie-policy.html"

    /**
     * This is always BACKEND here; LocalMockBackendConfiguration overrides it.
     */
    override val backendMode: BackendMode
        get() = BackendMode.BACKEND

    override val destinationSyncUrl: Uri
        get() = when (environment) {
            BackendEnvironment.LIVE -> Configuration.hereSyncUrlLive
            BackendEnvironment.APPROVAL, BackendEnvironment.DEV -> Configuration.hereSyncUrlSandbox
        }.also { url ->
            L.logDebug { describeDestinationSyncUrl(url) }
        }

    /**
     * South Korea has its own LIVE and APPROVAL URLs, but DEV ignores the market. microserviceUrls
     * reads this getter, so every read of that map logs here too.
     */
    override val portalAuthUrl: Uri
        get() = when (environment) {
            BackendEnvironment.LIVE -> {
                if (MarketRegionManager.isSouthKorea()) Configuration.idkSKPortalAuthUrlLive else
                    Configuration.idkPortalAuthUrl
            }

            BackendEnvironment.APPROVAL -> {
                if (MarketRegionManager.isSouthKorea()) Configuration.idkSKPortalAuthUrlApproval else
                    Configuration.idkPortalAuthUrlApproval
            }

            BackendEnvironment.DEV -> Configuration.idkPortalAuthUrlDev
        }.also { url ->
            L.logDebug { describePortalAuthUrl(url) }
        }

    override val idkPortalUrl: Uri
        get() = when (environment) {
            BackendEnvironment.LIVE -> Configuration.idkBaseUrlLive
            BackendEnvironment.APPROVAL, BackendEnvironment.DEV -> Configuration.idkBaseUrlSandbox
        }.also { baseUrl ->
            L.logDebug { describeIdkPortalUrl(baseUrl) }
        }

    override val environment: BackendEnvironment
        get() = backendPreset.backendEnvironment

    override val idkAccountUrl: Uri
        get() = when (environment) {
            BackendEnvironment.LIVE -> Configuration.idkAccountUrlLive
            BackendEnvironment.APPROVAL -> Configuration.idkAccountUrlSandbox
            BackendEnvironment.DEV -> Configuration.idkAccountUrlSandbox
        }.also { url ->
            L.logDebug { describeIdkAccountUrl(url) }
        }

    override val isMock: Boolean
        get() = mockFlag


    /**
     * Nothing is logged here. DEV has no branch of its own and reaches else, so it yields tui.
     */
    override val environmentName: String
        get() = when (environment) {
            BackendEnvironment.LIVE -> "live"
            BackendEnvironment.APPROVAL -> "pre-live"
            else -> "tui"
        }

    /**
     * Chosen by cmsEnvironment, not environment. The two come from separate preset fields, so the
     * CMS side need not match the backend side.
     */
    override val cmsBaseUrl: Uri
        get() = when (cmsEnvironment) {
            CMSEnvironment.LIVE -> Configuration.cmsBaseUrlLive
            CMSEnvironment.SANDBOX -> Configuration.cmsBaseUrlSandbox
        }.also { url ->
            L.logDebug { describeCmsBaseUrl(url) }
        }

    /**
     * Uses the same three constants as odpMalBaseUrl, so both return one URL for a given
     * environment; only the log label differs.
     */
    override val bleIdentificationServiceUrl: Uri
        get() = when (environment) {
            BackendEnvironment.LIVE -> Configuration.odpMalBaseUrlLive
            BackendEnvironment.APPROVAL -> Configuration.odpMalBaseUrlApproval
            BackendEnvironment.DEV -> Configuration.odpMalBaseUrlDev
        }.also { url ->
            L.logDebug { describeBleIdentificationServiceUrl(url) }
        }

    override val customerProfileUrl: Uri
        get() = when (environment) {
            BackendEnvironment.LIVE -> Configuration.customerProfileUrlLive
            BackendEnvironment.APPROVAL -> Configuration.customerProfileUrlSandbox
            BackendEnvironment.DEV -> Configuration.customerProfileUrlSandbox
        }.also { url ->
            L.logDebug { describeCustomerProfile(url) }
        }

    override val mbbOAuthUrl: Uri
        get() = when (environment) {
            BackendEnvironment.LIVE -> Configuration.mbbOAuthBaseUrlLive
            BackendEnvironment.APPROVAL -> Configuration.mbbOAuthBaseUrlApproval
            BackendEnvironment.DEV -> Configuration.mbbOAuthBaseUrlDev
        }.also { url ->
            L.logDebug { describeMbbOAuthUrl(url) }
        }

    override val mbbMalBaseUrl: Uri
        get() = when (environment) {
            BackendEnvironment.LIVE -> Configuration.mbbMalBaseUrlLive
            BackendEnvironment.APPROVAL -> Configuration.mbbMalBaseUrlApproval
            BackendEnvironment.DEV -> Configuration.mbbMalBaseUrlDev
        }.also { url ->
            L.logDebug { describeMbbMalBaseUrl(url) }
        }

    override val vehicleTrackingServiceUrl: Uri
        get() = when (environment) {
            BackendEnvironment.LIVE -> Configuration.vehicleTrackingServiceUrlLive
            BackendEnvironment.APPROVAL -> Configuration.vehicleTrackingServiceUrlApproval
            BackendEnvironment.DEV -> Configuration.vehicleTrackingServiceUrlDev
        }.also { url ->
            L.logDebug { describeVehicleTrackingServiceUrl(url) }
        }

    /**
     * Open so a subclass can move the CMS side alone; cmsBaseUrl and flagsmithEnvironmentKey both
     * read it.
     */
    open val cmsEnvironment: CMSEnvironment
        get() = backendPreset.cmsEnvironment

    /**
     * The per-environment identifier that consentV1Url and consentV3LegalUrl add after their
     * version path; it is not logged on its own.
     */
    val textsSegment: String
        get() = when (environment) {
            BackendEnvironment.LIVE -> Configuration.consentAppIdentifierLive
            BackendEnvironment.APPROVAL -> Configuration.consentAppIdentifierApproval
            BackendEnvironment.DEV -> Configuration.consentAppIdentifier
        }

    /**
     * The root shared by all four consent URLs: LIVE has its own, and APPROVAL and DEV share the
     * sandbox.
     */
    val baseUrl: Uri
        get() = when (environment) {
            BackendEnvironment.LIVE -> Configuration.consentBaseUrlLive
            BackendEnvironment.APPROVAL, BackendEnvironment.DEV -> Configuration.consentBaseUrlSandbox
        }

    /**
     * LIVE always yields fs-car whatever the market; only the non-LIVE environments split on
     * isChina.
     */
    val fsCarName: String
        get() = when (environment) {
            BackendEnvironment.LIVE -> "fs-car"
            BackendEnvironment.APPROVAL, BackendEnvironment.DEV -> if (BentleyApplication.isChina) "fs-car-ng" else "fs-car-demo"
        }.also {
            L.logDebug { describeMbbFalDeploymentPath(it) }
        }

    /**
     * Branch order matters: South Korea is tested before China, so if both held, the South Korea
     * IDs would win. South Korea has one sandbox ID covering APPROVAL and DEV, while China and the
     * remaining markets have one per environment. Example: DEV outside both markets returns
     * idkClientIDAndroidRoWDev.
     */
    override val idkClientIdAndroid: String
        get() = when {
            MarketRegionManager.isSouthKorea() ->
                when (environment) {
                    BackendEnvironment.LIVE -> Secrets.idkClientIDAndroidSouthKoreaLive
                    else -> Secrets.idkClientIDAndroidSouthKoreaSandbox
                }

            BentleyApplication.isChina ->
                when (environment) {
                    BackendEnvironment.LIVE -> Secrets.idkClientIDAndroidChinaLive
                    BackendEnvironment.APPROVAL -> Secrets.idkClientIDAndroidChinaApproval
                    BackendEnvironment.DEV -> Secrets.idkClientIDAndroidChinaDev
                }

            else ->
                when (environment) {
                    BackendEnvironment.LIVE -> Secrets.idkClientIDAndroidRoWLive
                    BackendEnvironment.APPROVAL -> Secrets.idkClientIDAndroidRoWApproval
                    BackendEnvironment.DEV -> Secrets.idkClientIDAndroidRoWDev
                }
        }.also { clientID ->
            L.logDebug { describeIdkClientIdAndroid(clientID) }
        }

    /**
     * Example: LIVE passes consentBaseUrlLive, v1/texts and consentAppIdentifierLive to
     * appendPathSegments. consentV3LegalUrl follows the same pattern with v3/legal-text-consents.
     */
    override val consentV1Url: Uri
        get() = (baseUrl.appendPathSegments(
            "v1/texts",
            textsSegment
        )).also { url ->
            L.logDebug { describeConsentV1Url(url) }
        }

    /**
     * The backend environment plays no part here. Only isChina chooses which of two identifiers
     * follows the fixed scheme prefix, so LIVE and DEV in one market share the same redirect.
     */
    override val redirectUri: Uri
        get() = Uri.parse(
            "mybentleyapp-" + (when (BentleyApplication.isChina) {
                true -> "cn.bentley.mybentley"
                false -> "uk.co.obtenix.mybentley"
            }) + ":///"
        ).also { url ->
            L.logDebug { describeRedirectUri(url) }
        }

    /**
     * Four keys result from cmsEnvironment crossed with isChina. Example: SANDBOX outside China
     * returns flagsmithEnvironmentKeyRowSandbox.
     */
    override val flagsmithEnvironmentKey: String
        get() = when (cmsEnvironment) {
            CMSEnvironment.LIVE ->
                when (BentleyApplication.isChina) {
                    true -> Secrets.flagsmithEnvironmentKeyChinaLive
                    false -> Secrets.flagsmithEnvironmentKeyRowLive
                }

            CMSEnvironment.SANDBOX ->
                when (BentleyApplication.isChina) {
                    true -> Secrets.flagsmithEnvironmentKeyChinaSandbox
                    false -> Secrets.flagsmithEnvironmentKeyRowSandbox
                }
        }.also { key ->
            L.logDebug { describeFlagsmithEnvironmentKey(key) }
        }

    override val portalCoreUrl: Uri
        get() = when (environment) {
            BackendEnvironment.LIVE -> Configuration.portalCoreUrlLive
            BackendEnvironment.APPROVAL -> Configuration.portalCoreUrlApproval
            BackendEnvironment.DEV -> Configuration.portalCoreUrlDev
        }.also { url ->
            L.logDebug { describePortalCoreUrl(url) }
        }

    override val consentV3LegalUrl: Uri
        get() = (baseUrl.appendPathSegments(
            "v3/legal-text-consents",
            textsSegment
        )).also { url ->
            L.logDebug { describeConsentV3LegalUrl(url) }
        }

    override val odpMalBaseUrl: Uri
        get() = when (environment) {
            BackendEnvironment.LIVE -> Configuration.odpMalBaseUrlLive
            BackendEnvironment.APPROVAL -> Configuration.odpMalBaseUrlApproval
            BackendEnvironment.DEV -> Configuration.odpMalBaseUrlDev
        }.also { url ->
            L.logDebug { describeOdpMalBaseUrl(url) }
        }

    // Resolved once at construction; rest of world, South Korea and MY27 fall back to Europe.
    val regionCode: String =
        MarketRegionManager.findRegionForCountry()?.region?.takeIf { region ->
            when (region) {
                // takeIf keeps the region only when this when returns true. Because regionCode is
                // stored rather than computed, a later change of market is not seen, unlike the
                // getters above that query MarketRegionManager on each read. A null lookup also
                // reaches the elvis default.
                RegionCode.REST_OF_WORLD -> false
                RegionCode.SOUTH_KOREA -> false
                RegionCode.MY27 -> false
                else -> true
            }
        }?.code
            ?: RegionCode.EUROPE.code
}
