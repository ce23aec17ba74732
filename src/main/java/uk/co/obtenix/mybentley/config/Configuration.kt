/*
 * Supplies the service endpoint URIs and consent identifiers the app uses, as one read-only
 * property per service and variant. Every getter reads urlConfig, inherited from AppConfiguration,
 * on each access rather than caching a value. A value found there therefore overrides the
 * hard-coded default as soon as urlConfig holds it. When urlConfig is null, or the lookup for that
 * key yields null, the literal default is returned, so callers never get null. The properties are
 * independent of each other, except that consentAppIdentifier reads consentAppIdentifierApproval.
 */
package uk.co.obtenix.mybentley.config

import android.net.Uri
import androidx.core.net.toUri
import technology.cariad.cat.utility.extensions.optStringOrNull
import uk.co.obtenix.mybentley.util.kotlin.getUriOrNull

object Configuration : AppConfiguration() {

    /**
     * Every URI property resolves the same way. If urlConfig is null, the let is skipped and the
     * default string is turned into the Uri by toUri. If urlConfig exists but getUriOrNull returns
     * null for mbbOAuthBaseURLApproval, that null also falls through the elvis to the same
     * default.
     */
    val mbbOAuthBaseUrlApproval: Uri
        get() = urlConfig?.let { getUriOrNull(it, "mbbOAuthBaseURLApproval") }
            ?: "https://mbboauth-1d.app.ece.connect-backend.example/mbbcoauth".toUri()

    val mbbOAuthBaseUrlLive: Uri
        get() = urlConfig?.let { getUriOrNull(it, "mbbOAuthBaseURLLive") }
            ?: "https://mbboauth-1d.prd.ece.connect-backend.example/mbbcoauth".toUri()

    val mbbOAuthBaseUrlDev: Uri
        get() = urlConfig?.let { getUriOrNull(it, "mbbOAuthBaseURLDev") }
            ?: "https://mbboauth-1d.demo.ece.connect-backend.example/mbbcoauth".toUri()

    /**
     * The lookup key here is spelt idkAccountURLSandBox, with a capital B, unlike
     * idkBaseURLSandbox below. A config entry only overrides the default when its key matches this
     * exact spelling.
     */
    val idkAccountUrlSandbox: Uri
        get() = urlConfig?.let { getUriOrNull(it, "idkAccountURLSandBox") }
            ?: "https://brandid-sandbox.group-services.example".toUri()

    val idkAccountUrlLive: Uri
        get() = urlConfig?.let { getUriOrNull(it, "idkAccountURLLive") }
            ?: "https://brandid.group-services.example".toUri()

    val idkBaseUrlLive: Uri
        get() = urlConfig?.let { getUriOrNull(it, "idkBaseURLLive") }
            ?: "https://identity.group-services.example".toUri()

    val idkBaseUrlSandbox: Uri
        get() = urlConfig?.let { getUriOrNull(it, "idkBaseURLSandbox") }
            ?: "https://identity-sandbox.group-services.example".toUri()

    /**
     * Portal core has three variants, and its Live and Approval properties are declared further
     * down. Each of them reads its own key and has its own default.
     */
    val portalCoreUrlDev: Uri
        get() = urlConfig?.let { getUriOrNull(it, "portalCoreURLDev") }
            ?: "https://portal-dev.brand.example".toUri()

    val connectedVehicleBaseUrlNaLive: Uri
        get() = urlConfig?.let { getUriOrNull(it, "connectedVehicleBaseURLNALive") }
            ?: "https://na.bff.vehicle-platform.example".toUri()

    val connectedVehicleBaseUrlEmeaLive: Uri
        get() = urlConfig?.let { getUriOrNull(it, "connectedVehicleBaseURLEMEALive") }
            ?: "https://emea.bff.vehicle-platform.example".toUri()

    val idkPortalAuthUrlApproval: Uri
        get() = urlConfig?.let { getUriOrNull(it, "idkPortalAuthURLApproval") }
            ?: "https://app-connected.support.brand.example".toUri()

    val idkPortalAuthUrlDev: Uri
        get() = urlConfig?.let { getUriOrNull(it, "idkPortalAuthURLDev") }
            ?: "https://dev-connected.support.brand.example".toUri()

    val vehicleTrackingServiceUrlLive: Uri
        get() = urlConfig?.let { getUriOrNull(it, "vehicleTrackingServiceURLLive") }
            ?: "https://vts.support.brand.example/api/public".toUri()

    val vehicleTrackingServiceUrlApproval: Uri
        get() = urlConfig?.let { getUriOrNull(it, "vehicleTrackingServiceURLApproval") }
            ?: "https://vts-qa-v2.support.brand.example/api/public".toUri()

    val vehicleTrackingServiceUrlDev: Uri
        get() = urlConfig?.let { getUriOrNull(it, "vehicleTrackingServiceURLDev") }
            ?: "https://vts-tui-v2.support.brand.example/api/public".toUri()

    val portalCoreUrlLive: Uri
        get() = urlConfig?.let { getUriOrNull(it, "portalCoreURLLive") }
            ?: "https://portal.brand.example".toUri()

    val portalCoreUrlApproval: Uri
        get() = urlConfig?.let { getUriOrNull(it, "portalCoreURLApproval") }
            ?: "https://portal-qa.brand.example".toUri()

    val mbbMalBaseUrlLive: Uri
        get() = urlConfig?.let { getUriOrNull(it, "mbbMALBaseURLLive") }
            ?: "https://mal-1a.prd.ece.connect-backend.example/api".toUri()

    val mbbMalBaseUrlDev: Uri
        get() = urlConfig?.let { getUriOrNull(it, "mbbMALBaseURLDev") }
            ?: "https://mal-1a.demo.ece.connect-backend.example/api".toUri()

    val mbbMalBaseUrlApproval: Uri
        get() = urlConfig?.let { getUriOrNull(it, "mbbMALBaseURLApproval") }
            ?: "https://mal-1a.app.ece.connect-backend.example/api".toUri()

    val cubicDataPlansUrlLive: Uri
        get() = urlConfig?.let { getUriOrNull(it, "cubicDataPlansURLLive") }
            ?: "https://cwat.support.brand.example".toUri()

    /**
     * Unlike its neighbours, this key has no Live, Approval or Dev suffix, so a single config
     * entry serves every caller of this property.
     */
    val idkPortalAuthUrl: Uri
        get() = urlConfig?.let { getUriOrNull(it, "idkPortalAuthURL") }
            ?: "https://connected.support.brand.example".toUri()

    /**
     * The SK variants use their own keys and defaults, separate from idkPortalAuthURL and from the
     * Approval and Dev pair above.
     */
    val idkSKPortalAuthUrlLive: Uri
        get() = urlConfig?.let { getUriOrNull(it, "idkSKPortalAuthURLLive") }
            ?: "https://connected-kr.support.brand.example".toUri()

    val idkSKPortalAuthUrlApproval: Uri
        get() = urlConfig?.let { getUriOrNull(it, "idkSKPortalAuthURLApproval") }
            ?: "https://appr-connected-kr.support.brand.example".toUri()

    val mbbFalBaseUrlLive: Uri
        get() = urlConfig?.let { getUriOrNull(it, "mbbFALBaseURLLive") }
            ?: "https://msg.messaging-partner.example".toUri()

    val mbbFalBaseUrlDev: Uri
        get() = urlConfig?.let { getUriOrNull(it, "mbbFALBaseURLDev") }
            ?: "https://test-msg.messaging-partner.example".toUri()

    val mbbFalBaseUrlApproval: Uri
        get() = urlConfig?.let { getUriOrNull(it, "mbbFALBaseURLApproval") }
            ?: "https://pre-msg.messaging-partner.example".toUri()

    val cmsBaseUrlLive: Uri
        get() = urlConfig?.let { getUriOrNull(it, "cmsBaseURLLive") }
            ?: "https://brand-cms.cms-vendor.example".toUri()

    val cmsBaseUrlSandbox: Uri
        get() = urlConfig?.let { getUriOrNull(it, "cmsBaseURLSandbox") }
            ?: "https://pre-brand-cms.cms-vendor.example".toUri()

    val customerProfileUrlLive: Uri
        get() = urlConfig?.let { getUriOrNull(it, "customerProfileURLLive") }
            ?: "https://customer-profile.group-services.example".toUri()

    /**
     * As with idkAccountURLSandBox, this key is spelt SandBox with a capital B, and only that
     * spelling is looked up.
     */
    val customerProfileUrlSandbox: Uri
        get() = urlConfig?.let { getUriOrNull(it, "customerProfileURLSandBox") }
            ?: "https://customer-profile-sandbox.group-services.example".toUri()

    val odpMalBaseUrlLive: Uri
        get() = urlConfig?.let { getUriOrNull(it, "odpMALBaseURLLive") }
            ?: "https://mal-3a.prd.eu.dp.connect-backend.example/api".toUri()

    val odpMalBaseUrlDev: Uri
        get() = urlConfig?.let { getUriOrNull(it, "odpMALBaseURLDev") }
            ?: "https://mal-3a.dmo.eu.dp.connect-backend.example/api".toUri()

    val odpMalBaseUrlApproval: Uri
        get() = urlConfig?.let { getUriOrNull(it, "odpMALBaseURLApproval") }
            ?: "https://mal-3a.app.eu.dp.connect-backend.example/api".toUri()

    val hereSyncUrlLive: Uri
        get() = urlConfig?.let { getUriOrNull(it, "hereSyncURLLive") }
            ?: "https://csm.cc.api.here.com".toUri()

    val hereSyncUrlSandbox: Uri
        get() = urlConfig?.let { getUriOrNull(it, "hereSyncURLSandbox") }
            ?: "https://csm.cit.cc.api.here.com".toUri()

    /**
     * These four properties declare no type. It is inferred as Uri, because both the getUriOrNull
     * branch and toUri yield one. The lookup is split over several lines but resolves in the same
     * config-then-default order as the one-line getters.
     */
    val connectedVehicleBaseUrlNaSandbox
        get() = urlConfig?.let {
            getUriOrNull(
                it,
                "connectedVehicleBaseURLNASandbox"
            )
        }
            ?: "https://sb.na.bff.vehicle-platform.example".toUri()

    val connectedVehicleBaseUrlEmeaSandbox
        get() = urlConfig?.let {
            getUriOrNull(
                it,
                "connectedVehicleBaseURLEMEASandbox"
            )
        }
            ?: "https://sb.emea.bff.vehicle-platform.example".toUri()

    val connectedVehicleBaseUrlChinaLive
        get() = urlConfig?.let {
            getUriOrNull(
                it,
                "connectedVehicleBaseURLChinaLive"
            )
        }
            ?: "https://bff.cn-platform.example".toUri()

    val connectedVehicleBaseUrlChinaSandbox
        get() = urlConfig?.let {
            getUriOrNull(
                it,
                "connectedVehicleBaseURLChinaSandbox"
            )
        }
            ?: "https://sb.bff.cn-platform.example".toUri()

    /**
     * Always returns the approval identifier, so reading this gives the same result as reading
     * consentAppIdentifierApproval. consentAppIdentifierLive is not consulted here.
     */
    val consentAppIdentifier
        get() = consentAppIdentifierApproval

    /**
     * The identifier properties use optString instead of getUriOrNull. When it yields null, the
     * literal is returned, so the inferred type is a non-null String.
     */
    val consentAppIdentifierApproval
        get() = urlConfig?.let { it.optStringOrNull("consentAppIdentifierApproval") }
            ?: "CONSENT_APP_ID_APPROVAL"

    val consentAppIdentifierLive
        get() = urlConfig?.let { it.optStringOrNull("consentAppIdentifierLive") }
            ?: "CONSENT_APP_ID_LIVE"

    /**
     * The consent base URIs are Uri by inference and follow the same config-then-default order as
     * the typed properties.
     */
    val consentBaseUrlLive
        get() = urlConfig?.let { getUriOrNull(it, "consentBaseURLLive") }
            ?: "https://consent.group-services.example/consent".toUri()

    val consentBaseUrlSandbox
        get() = urlConfig?.let { getUriOrNull(it, "consentBaseURLSandbox") }
            ?: "https://consent-sandbox.group-services.example/consent".toUri()

    /**
     * A single identifier with no variant suffix. It falls back to the literal when urlConfig is
     * null or optString yields nothing for consentIDKIdentifier.
     */
    val consentIdkIdentifier
        get() = urlConfig?.let { it.optStringOrNull("consentIDKIdentifier") } ?: "CONSENT_IDK_ID"
}
