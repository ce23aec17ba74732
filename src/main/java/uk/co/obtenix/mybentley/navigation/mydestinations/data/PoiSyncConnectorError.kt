/*
 * Sealed set of errors usable as both SDKError and ConnectorError; each case carries a message
 * string, and NoConnection supplies a default message so it can be built without arguments.
 */
package uk.co.obtenix.mybentley.navigation.mydestinations.data

import technology.cariad.cat.httpclient.ConnectorError
import technology.cariad.cat.utility.error.SDKError

sealed class PoiSyncConnectorError : SDKError, ConnectorError {
    class Failed(
        val exception: String,
    ) : PoiSyncConnectorError()

    class NoConnection(
        val exception: String = "HereConnector is not connected",
    ) : PoiSyncConnectorError()

    class NotSupported(
        val exception: String,
    ) : PoiSyncConnectorError()
}
