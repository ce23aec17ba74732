/*
 * Resets the connector's proxies, then revokes and clears the stored refresh token, returning any
 * error.
 */
package technology.cariad.cat.idk.token

import technology.cariad.cat.idk.IdentityKit.Connector
import technology.cariad.cat.idk.IdentityKit.Error

suspend fun Connector.revokeConnectorToken(): Error? {
    resetProxies()
    return authenticationManager.revokeStoredToken()
}
