/*
 * Points every backend endpoint of the remote mock mode at one host, the preset's customMsgUrl, so
 * changing that one URL redirects all calls. Each endpoint is a getter that is recomputed on every
 * read and appends fixed path segments to that base. Several APIs share the bare base, and push
 * messaging reuses the plain msg path.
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
    override val enabled: Boolean = true
    override val backendMode: BackendMode = BackendMode.REMOTE_MOCK

    /**
     * Read from the preset on each access rather than stored, so every endpoint getter below
     * follows the preset's current value.
     */
    val baseUrl: String
        get() = backendPreset.customMsgUrl

    override val consentUsersUri: Uri
        get() = baseUrl.toUriWithSegments("consent").appendPathSegments("v3/users")

    override val msgUri: Uri
        get() = baseUrl.toUriWithSegments("msg")

    override val apiGatewayUri: Uri
        get() = baseUrl.toUriWithSegments()

    override val vehicleApiUri: Uri
        get() = baseUrl.toUriWithSegments()

    /**
     * Puts pathPrefix before the service segment; mbbAuthUri and prefixedMsgUri use the same
     * pattern, unlike the unprefixed msgUri.
     */
    override val bentleyLoginUri: Uri
        get() = baseUrl.toUriWithSegments(pathPrefix, "bentleylogin")

    override val userApiUri: Uri
        get() = baseUrl.toUriWithSegments()

    override val profileUri: Uri
        get() = baseUrl.toUriWithSegments("profile")

    override val serviceApiUri: Uri
        get() = baseUrl.toUriWithSegments()

    /**
     * Delegates to messagingUri, so push and regular messaging always resolve to the same msg
     * path.
     */
    override val pushMessagingUri: Uri
        get() = messagingUri

    override val mbbAuthUri: Uri
        get() = baseUrl.toUriWithSegments(pathPrefix, "mbbauth")

    override val prefixedMsgUri: Uri
        get() = baseUrl.toUriWithSegments(pathPrefix, "msg")

    override val vtsUri: Uri
        get() = baseUrl.toUriWithSegments("vts")

    override val portalCoreUri: Uri
        get() = baseUrl.toUriWithSegments("portalcore")

    override val legalTextConsentsUri: Uri
        get() = baseUrl.toUriWithSegments("consent").appendPathSegments("v3/legal-text-consents", legalTextSegment)

    override val messagingUri: Uri
        get() = baseUrl.toUriWithSegments("msg")
}
