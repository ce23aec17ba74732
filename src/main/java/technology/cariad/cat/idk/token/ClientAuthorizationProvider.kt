/*
 * Provides HTTP Basic authorization for OAuth calls. It joins the connector's client id and the
 * client secret from its configuration, Base64 encodes the pair, and hands the header to the
 * completion callback. The callback is called synchronously, and always with an Authorized result.
 */
package technology.cariad.cat.idk.token

import android.util.Base64
import technology.cariad.cat.httpclient.Authorization
import technology.cariad.cat.httpclient.AuthorizationProvider
import technology.cariad.cat.httpclient.AuthorizationProviderResult
import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.idk.IdentityKit.Configuration.Direct
import technology.cariad.cat.idk.IdentityKit.Connector
import technology.cariad.cat.utility.extensions.toBase64String

/**
 * Authorization via client id and secret.
 */
internal class ClientAuthorizationProvider(
    private val connector: Connector
) : AuthorizationProvider {

    /**
     * Authorization via client id and secret.
     */
    override fun provideAuthorization(completion: (AuthorizationProviderResult) -> Unit) {

        // The when has only a Direct branch and is used as an expression, so it compiles only
        // while Direct is the sole configuration type.
        val clientSecret =
            when (val configuration = connector.configuration) {
                is Direct -> configuration.clientSecret
            }

        // A colon joins the id and the secret, as Basic authorization expects. For id "app" and
        // secret "s" this gives "app:s".
        val userCredentials = "${connector.clientId}:${clientSecret}"
        // Base64 encode the credentials
        val encodedCredentials =
            userCredentials.toByteArray().toBase64String(Base64.NO_WRAP)
        // "app:s" encodes to "YXBwOnM=", so the header value becomes "Basic YXBwOnM=".
        val authorization = "Basic $encodedCredentials"

        val headers = Authorization.Headers(
            headers = mapOf(Header.AUTHORIZATION.rawValue to authorization)
        )
        completion(AuthorizationProviderResult.Authorized(headers))
    }
}
