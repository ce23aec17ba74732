/*
 * An HttpClientException that carries a ConnectorError. As a data class, its equality compares
 * that error.
 */
package technology.cariad.cat.httpclient

data class ConnectorErrorOccurredException(val connectorError: ConnectorError) : HttpClientException()
