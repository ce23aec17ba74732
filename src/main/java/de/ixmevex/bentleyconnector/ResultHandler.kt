/*
 * The callback type of the connector's calls: it receives the call's value or the connector
 * error that ended it.
 */
package de.ixmevex.bentleyconnector

import technology.cariad.cat.httpclient.ConnectorError
import technology.cariad.cat.utility.result.Result

typealias ResultHandler<T> = (Result<T, ConnectorError>) -> Unit
