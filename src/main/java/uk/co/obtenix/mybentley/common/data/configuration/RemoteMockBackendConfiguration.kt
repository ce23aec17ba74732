/*
 * Points every backend endpoint of the remote mock mode at one host, the preset's customMsgUrl, so
 * changing that one URL redirects all calls. Each endpoint is a getter that is recomputed on every
 * read and appends fixed path segments to that base. Several endpoints share the bare base, and the
 * BLE identification service reuses the plain msg path. The endpoints are the same ones
 * LocalMockBackendConfiguration points at localhost; portalAuthUrl, mbbOAuthUrl and mbbMalBaseUrl
 * put the inherited regionCode first.
 */
package uk.co.obtenix.mybentley.common.data.configuration

import android.net.Uri
import uk.co.obtenix.mybentley.common.data.BackendMode
import uk.co.obtenix.mybentley.common.data.BackendPreset
import uk.co.obtenix.mybentley.util.kotlin.appendPathSegments
import uk.co.obtenix.mybentley.util.kotlin.toUriWithSegments

class RemoteMockBackendConfiguration(backendPreset: BackendPreset) : DefaultBackendConfiguration(backendPreset) {

    override val environmentName: String
        get() = "remoteMock"
    override val backendMode: BackendMode = BackendMode.REMOTE_MOCK

    /**
     * Read from the preset on each access rather than stored, so every endpoint getter below
     * follows the preset's current value.
     */
    val mockBaseUrl: String
        get() = backendPreset.customMsgUrl

    override val consentV3UserUrl: Uri
        get() = mockBaseUrl.toUriWithSegments("consent").appendPathSegments("v3/users")

    override val consentV3LegalUrl: Uri
        get() = mockBaseUrl.toUriWithSegments("consent").appendPathSegments("v3/legal-text-consents")

    override val mbbFalBaseUrl: Uri
        get() = mockBaseUrl.toUriWithSegments("msg")

    override val destinationSyncUrl: Uri
        get() = mockBaseUrl.toUriWithSegments()

    /**
     * The bare host, without a trailing slash.
     */
    override val idkIdentityPortalUrl: Uri
        get() = Uri.parse(mockBaseUrl.removeSuffix("/"))

    /**
     * Puts regionCode before the service segment; mbbOAuthUrl and mbbMalBaseUrl use the same
     * pattern, unlike the unprefixed mbbFalBaseUrl.
     */
    override val portalAuthUrl: Uri
        get() = mockBaseUrl.toUriWithSegments(regionCode, "bentleylogin")

    override val idkAccountUrl: Uri
        get() = mockBaseUrl.toUriWithSegments("profile")

    /**
     * Delegates to odpMalBaseUrl, so BLE identification and messaging always resolve to the same
     * msg path.
     */
    override val bleIdentificationServiceUrl: Uri
        get() = odpMalBaseUrl

    override val mbbOAuthUrl: Uri
        get() = mockBaseUrl.toUriWithSegments(regionCode, "mbbauth")

    override val mbbMalBaseUrl: Uri
        get() = mockBaseUrl.toUriWithSegments(regionCode, "msg")

    override val vehicleTrackingServiceUrl: Uri
        get() = mockBaseUrl.toUriWithSegments("vts")

    override val portalCoreUrl: Uri
        get() = mockBaseUrl.toUriWithSegments("portalcore")

    override val odpMalBaseUrl: Uri
        get() = mockBaseUrl.toUriWithSegments("msg")
}
