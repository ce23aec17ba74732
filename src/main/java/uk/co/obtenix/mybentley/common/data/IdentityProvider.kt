/*
 * Adapts the identity kit connector to the connector library's identity provider by returning
 * authenticate()'s result passed through copyResult.
 */
package uk.co.obtenix.mybentley.common.data

import technology.cariad.cat.idk.IdentityKit.Connector
import uk.co.obtenix.mybentley.util.kotlin.copyResult

class IdentityProvider(private val idkConnector: Connector) : de.ixmevex.bentleyconnector.auth.IdentityProvider {
    override suspend fun getAccessToken() = idkConnector.authenticate().copyResult()
}
