/*
 * The result handed to an AuthorizationProvider's completion: either an Authorization to apply or
 * an SDKError.
 */
package technology.cariad.cat.httpclient

import technology.cariad.cat.utility.error.SDKError

sealed class AuthorizationProviderResult {

    class Authorized(val authorization: Authorization) : AuthorizationProviderResult()

    class Error(val error: SDKError) : AuthorizationProviderResult()
}
