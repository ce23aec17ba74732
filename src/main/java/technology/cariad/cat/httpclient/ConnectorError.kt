/*
 * Marks an error that a connector hands back for a failed request. A Request names its own
 * ConnectorError type, and HttpClient turns every failure into one before delivering it. It is an
 * SDKError, so the callers' error handling takes it.
 */
package technology.cariad.cat.httpclient

import technology.cariad.cat.utility.error.SDKError

interface ConnectorError : SDKError
