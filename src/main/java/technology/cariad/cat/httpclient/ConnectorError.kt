/*
 * Marks an error that a connector hands back for a failed request. A Request names its own
 * ConnectorError type, and HttpClient turns every failure into one before delivering it.
 */
package technology.cariad.cat.httpclient

interface ConnectorError
