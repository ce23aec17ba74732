/*
 * Supplies an authorization asynchronously, through a completion callback instead of a return
 * value.
 */
package technology.cariad.cat.httpclient

/**
 * Provides an authorization for outgoing HTTP requests.
 */
interface AuthorizationProvider {
    fun provideAuthorization(completion: (result: AuthorizationProviderResult) -> Unit)
}
