/*
 * Pairs a way of loading authentication with a way of attaching it to a Request. authenticate
 * delegates to the AuthenticationType. applyAuthentication hands the Authenticator and request to
 * the DispositionType's encodeTokenIntoRequest, or logs a warning and returns the request unchanged.
 */
package uk.co.obtenix.mybentley.webforms

import technology.cariad.cat.logger.L

abstract class UserSessionConfiguration<T : Authenticator>(
    val authenticationType: AuthenticationType<T>,
    private val dispositionType: DispositionType<T>
) {

    companion object {
        private fun wrongTypeMessage() = "encodeAuthenticationIntoRequest wrong type parameter given to encode in the request"
    }

    suspend fun authenticate() = authenticationType.loadAuthentication()

    fun applyAuthentication(
        authenticator: Authenticator,
        request: Request
    ): Request {
        val casted = authenticator as? T
        return casted?.let { dispositionType.encodeTokenIntoRequest(request, casted) }
            ?: request.also { L.logWarn { wrongTypeMessage() } }
    }

    /**
     * Preset for restoring an IDK session: the loaded authentication is typed as Authenticator.Uri
     * and is attached to the request through the CookiesUrl disposition.
     */
    class IdkSessionRestoration :
        UserSessionConfiguration<Authenticator.Uri>(
            authenticationType = AuthenticationType.IdkSession,
            dispositionType = DispositionType.CookiesUrl
        )
}
