/*
 * Points endpoints at a localhost host while everything not overridden, such as consent, CMS,
 * client IDs and keys, still comes from the parent's preset logic. portalAuthUrl, mbbOAuthUrl and
 * mbbMalBaseUrl put the inherited regionCode first, so they depend on the market fixed at
 * construction. None of these overrides log.
 */
package uk.co.obtenix.mybentley.common.data.configuration

import android.net.Uri
import uk.co.obtenix.mybentley.common.data.BackendMode
import uk.co.obtenix.mybentley.common.data.BackendPreset
import uk.co.obtenix.mybentley.util.kotlin.toUriWithSegments

class LocalMockBackendConfiguration(backendPreset: BackendPreset) :
    DefaultBackendConfiguration(backendPreset) {

    override val backendMode = BackendMode.LOCAL_MOCK

    override val destinationSyncUrl: Uri
        get() = "http://localhost/".toUriWithSegments()

    override val portalAuthUrl: Uri
        get() = "http://localhost/".toUriWithSegments(regionCode, "bentleylogin")

    /**
     * Trims the trailing slash so the result is the bare host string, unlike the others, which go
     * through toUriWithSegments.
     */
    override val idkIdentityPortalUrl: Uri
        get() = Uri.parse("http://localhost/".removeSuffix("/"))

    override val mbbFalBaseUrl: Uri
        get() = "http://localhost/".toUriWithSegments("msg")

    override val idkAccountUrl: Uri
        get() = "http://localhost/".toUriWithSegments("profile")

    override val mbbOAuthUrl: Uri
        get() = "http://localhost/".toUriWithSegments(regionCode, "mbbauth")

    override val portalCoreUrl: Uri
        get() = "http://localhost/".toUriWithSegments("portalcore")

    override val vehicleTrackingServiceUrl: Uri
        get() = "http://localhost/".toUriWithSegments("vts")

    /**
     * Delegates to odpMalBaseUrl so the two stay equal, as they are in the parent.
     */
    override val bleIdentificationServiceUrl: Uri
        get() = odpMalBaseUrl

    override val mbbMalBaseUrl: Uri
        get() = "http://localhost/".toUriWithSegments(regionCode, "msg")
    override val odpMalBaseUrl: Uri
        get() = "http://localhost/".toUriWithSegments("msg")

    override val isMock: Boolean
        get() = true

    override val environmentName: String get() = "localMock"
}
